/*
 * Plays a one-time introduction video from the app assets, then hands off to MainActivity.
 * onCreate first checks a stored preference flag and jumps straight to the main screen if the
 * video was already shown. Otherwise it binds the views, wires the skip and play/pause taps, and
 * prepares the player asynchronously. Playback starts only when the user taps the play area after
 * preparation finishes. Skip, back and video completion all end in goMainActivity, which releases
 * the player, stores the flag, opens MainActivity and finishes this screen.
 */
package privovan.icboard.activity;

import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import privovan.icboard.MainActivity;
import privovan.icboard.R;
import privovan.icboard.utils.ConstantValus;
import privovan.icboard.utils.PrefUtil;

public class LeaderIntroduceVideoActivity extends AppCompatActivity {
    private Button btn_skip; //跳过按钮
    private SurfaceView mSurfaceView; //视频控件
    private SurfaceHolder mHolder;  // 控制视频播放
    private MediaPlayer mediaPlayer; //播放工具类
    private RelativeLayout viewPlay;
    private ImageView pauseImage;
    private ImageView imgVideoGuide;
    private boolean prepared; // the player can start

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_leader_introduce_view);
        // When checkShow returns true it has already launched the main screen, so returning here
        // skips view setup and playback.
        boolean isShow = checkShow();
        if (isShow) {
            // 已经显示过就跳转到主页面
            return;
        }

        // initView must run first, because initEvent and playVideo use the views and mHolder it
        // assigns.
        initView();
        initEvent();
        playVideo();

    }

    /**
     * @Description: 播放视频.
     */
    private void playVideo() {
        try {
            // 指定播放资产目录下面的这个文件.
            AssetFileDescriptor fileDescription = getAssets().openFd("video_leader.mp4");
            // 播放视频的工具类
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(fileDescription.getFileDescriptor(),
                    fileDescription.getStartOffset(),
                    fileDescription.getLength());

            // 异步准备
            mediaPlayer.prepareAsync();
            // The video does not start here; setting prepared only lets the play tap take effect.
            mediaPlayer.setOnPreparedListener((mp) -> {
                // 准备好之后设置视频在哪个view上显示
                mediaPlayer.setDisplay(mHolder);
                prepared = true;
            });

            mediaPlayer.setOnCompletionListener((mp) -> {
                // 视频播放结束的回调
                if (mediaPlayer != null) {
                    mediaPlayer.release();
                }
                // 启动主页面
                goMainActivity();
            });

        } catch (Exception ex) {
            // If the asset cannot be opened, prepared stays false and taps do nothing, leaving
            // skip or back as the way out.
            ex.printStackTrace();
        }
    }

    /**
     * @Description: 判断是否显示过. true : 已经显示过了
     */
    private boolean checkShow() {
        // The flag defaults to false, so the video is shown on a first run.
        boolean firstShowVideo = PrefUtil.getBoolean(this, "firstShowVideo", false);
        if (firstShowVideo) {
            goMainActivity();
            return true;
        }
        return false;
    }

    private void initEvent() {
        // 点击跳转
        btn_skip.setOnClickListener((v) -> {
            goMainActivity();
        });
        // 播放或暂停
        viewPlay.setOnClickListener((v) -> {
            // nothing to play before the video is prepared, or when it could not be opened
            if (!prepared) {
                return;
            }
            // The guide image is hidden on the first accepted tap and is never shown again.
            imgVideoGuide.setVisibility(View.GONE);
            // Each tap toggles playback: it starts when stopped and pauses when playing, with the
            // pause icon visible only while paused.
            if(!mediaPlayer.isPlaying()) {
                mediaPlayer.start();
                pauseImage.setVisibility(View.INVISIBLE);
            } else {
                mediaPlayer.pause();
                pauseImage.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // The back press still records the flag and opens the main screen through goMainActivity.
        super.onBackPressed();
        goMainActivity();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // also when the screen goes without leaving it, e.g. turned
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
    }

    private void initView() {
        btn_skip = findViewById(R.id.btn_skip);
        mSurfaceView = findViewById(R.id.show_video);
        mHolder = mSurfaceView.getHolder();
        viewPlay = findViewById(R.id.view_play);
        pauseImage = findViewById(R.id.img_pause);
        imgVideoGuide = findViewById(R.id.img_guide_video);
        initText();
    }

    private void initText(){
        // Only the exact value "zh" gives the Chinese label; any other language gets the English
        // one.
        if(ConstantValus.SYSTEM_LANGUAGE.equals("zh")) {
            btn_skip.setText("跳过");
        } else {
            btn_skip.setText("skip");
        }
    }

    private void goMainActivity() {
        // The release sits in a try block so that a failure there cannot stop the navigation
        // below.
        try {
            if (mediaPlayer != null) {
                mediaPlayer.release();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The flag is saved before leaving, so the next launch goes directly to the main screen.
        PrefUtil.pushBoolan(this, "firstShowVideo", true);
        startActivity(new Intent(this, MainActivity.class));
        this.finish();
    }
}
