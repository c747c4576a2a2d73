/*
 * Shows the keyboard's settings home screen, a menu of rows that each open another screen, with
 * labels chosen by the device language. onCreate resolves the language, binds views and click
 * handlers, starts the version check, may jump straight to gesture management, and requests
 * runtime permissions. The version check reports back through mHandler, which stores the raw
 * update JSON and the installed version name and toggles an update badge. Both stored values are
 * forwarded to the update screen when its row is tapped.
 */
package privovan.icboard;

import android.Manifest;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.yanzhenjie.permission.AndPermission;

import privovan.icboard.activity.AboutAndHelpActivity;
import privovan.icboard.activity.DownloadGroupActivity;
import privovan.icboard.activity.GestureManagerActivity;
import privovan.icboard.activity.LeaderIntroduceVideoActivity;
import privovan.icboard.activity.UpdateActivity;
import privovan.icboard.entity.IMEVersion;
import privovan.icboard.utils.ConstantValus;
import privovan.icboard.utils.PermissionUtil;
import privovan.icboard.utils.VersionControll;

import java.util.Locale;

public class MainActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * 录音权限的请求码
     */
    private final int VOICE_REQUEST_CODE = 292;
    private RelativeLayout mGetsture_manager;
    private RelativeLayout mDownloadGroupLayout;
    private RelativeLayout mCheckVersionLayout;
    private RelativeLayout mAboutHelpLayout;
    /**
     * Stays null until a REQUESTSUCCESS message arrives, then holds the raw JSON, which onClick
     * forwards even if parsing it failed.
     */
    private String updateMsg = null;//用于储存升级Json数据
    private ImageButton ibtShowIntroductionView;//启动介绍
    //是否是英文
    private boolean isEglish = ConstantValus.SYSTEM_LANGUAGE.equals("en");

    /**
     * Created while the activity is constructed on the main thread, so messages are handled on the
     * main looper and may touch views. It relies on initView having assigned img_update before any
     * message is delivered.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case ConstantValus.REQUESTSUCCESS:
                    //获取当前应用版本名
                    versionName = VersionControll.getAppVersionName(MainActivity.this);
                    //升级json数据
                    updateMsg = (String) msg.obj;
                    //解析数据
                    try {
                        IMEVersion imeVersion = new Gson().fromJson(updateMsg, IMEVersion.class);
                        // This is a plain string inequality, not an ordering: installed "1.2" with
                        // server "1.3" shows the badge, and equal strings hide it. A server
                        // version older than the installed one also shows it.
                        if (!versionName.equals(imeVersion.getVersion())) {
                            img_update.setVisibility(View.VISIBLE);
                        } else {
                            img_update.setVisibility(View.INVISIBLE);
                        }
                    } catch (Exception e) {
                        // A malformed payload ends up here, and the badge keeps its previous
                        // visibility.
                        e.printStackTrace();
                    }
                    break;
                // Hides the badge but leaves updateMsg and versionName as they were, which is null
                // if no success came earlier.
                case ConstantValus.REQUESTFAILURE:
                    //没有新的更新
                    img_update.setVisibility(View.INVISIBLE);
                    break;
            }
        }
    };
    private ImageView img_update;
    private String versionName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // isEglish was read from this field when this instance was constructed, so it is read again
        // from the new value.
        ConstantValus.SYSTEM_LANGUAGE = Locale.getDefault().getLanguage();
        isEglish = ConstantValus.SYSTEM_LANGUAGE.equals("en");
        // Must follow setContentView because it looks views up in that layout, and must follow the
        // language refresh because it picks labels by isEglish. initEvent then uses the fields it
        // assigns.
        initView();
        initEvent();
        //升级监听
        VersionControll.checkVersion(mHandler);
        // Runs after the home screen is built, so the gesture screen opens on top of it.
        gotoGesture();
        requestSomePermission();
    }

    private void requestSomePermission() {
        // Runtime prompts exist only from API 23; below that, manifest permissions are granted at
        // install.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            AndPermission.with(this)
                    .runtime()
                    .permission(ConstantValus.Permissions)
                    .start();
        }
    }

    /**
     * @function 是否跳转到手勢键盘管理页
     */
    private void gotoGesture() {
        Intent intent = getIntent();
        if (intent == null) return;
        // "gesture".equals(...) treats a missing extra (null) as no jump.
        String position = intent.getStringExtra("position");
        if ("gesture".equals(position)) {
            startActivity(new Intent(MainActivity.this, GestureManagerActivity.class));
        }
    }

    /**
     * @function 初始化监听事件
     */
    private void initEvent() {
        //手勢管理
        mGetsture_manager.setOnClickListener(this);
        //字典组下载
        mDownloadGroupLayout.setOnClickListener(this);
        //检查更新
        mCheckVersionLayout.setOnClickListener(this);
        //帮助与反馈
        mAboutHelpLayout.setOnClickListener(this);
        //启动介绍
        ibtShowIntroductionView.setOnClickListener(this);
    }

    /**
     * @function 初始化View
     */
    private void initView() {
        //手勢管理
        mGetsture_manager = findViewById(R.id.gesture_manager);
        //字典组
        mDownloadGroupLayout = findViewById(R.id.download_group_layout);
        //检查新版本
        mCheckVersionLayout = findViewById(R.id.check_version_layout);
        //启动介绍
        ibtShowIntroductionView = findViewById(R.id.ibt_show_introduction_view);
        //更新图标
        img_update = findViewById(R.id.img_update);
        //帮助与反馈
        mAboutHelpLayout = findViewById(R.id.about_help_layout);
        // 中文状态界面
        if (!isEglish) {
            // Both branches set the same four row labels, Chinese resources here and English ones
            // below, except that the English about-and-help label is a literal.
            TextView tv_gesture = findViewById(R.id.tv_gesture);//手勢管理
            tv_gesture.setText(R.string.text_tv_gesture_zh);
            TextView tv_download_group = findViewById(R.id.tv_download_group);//字典组下载
            tv_download_group.setText(R.string.text_tv_download_group_zh);
            TextView tv_check_version = findViewById(R.id.tv_check_version);//检查更新
            tv_check_version.setText(R.string.text_tv_check_version_zh);
            TextView tv_about_help = findViewById(R.id.tv_about_help);//帮助与反馈
            tv_about_help.setText(R.string.text_tv_about_help_zh);
            //英文状态界面
        } else {
            TextView tv_gesture = findViewById(R.id.tv_gesture);//手勢管理
            tv_gesture.setText(R.string.text_tv_gesture_en);
            TextView tv_download_group = findViewById(R.id.tv_download_group);//字典组下载
            tv_download_group.setText(R.string.text_tv_download_group_en);
            TextView tv_check_version = findViewById(R.id.tv_check_version);//检查更新
            tv_check_version.setText(R.string.text_tv_check_version_en);
            TextView tv_about_help = findViewById(R.id.tv_about_help);//帮助与反馈
            tv_about_help.setText("About & Help");
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent = null;
        // Dispatches on the id of the tapped view; an id not registered in initEvent opens
        // nothing.
        switch (v.getId()) {
            case R.id.gesture_manager://手勢键盘管理
                intent = new Intent(MainActivity.this, GestureManagerActivity.class);
                startActivity(intent);
                break;
            case R.id.download_group_layout://字典管理
                intent = new Intent(MainActivity.this, DownloadGroupActivity.class);
                startActivity(intent);
                break;
            case R.id.check_version_layout://检查更新
                // Only this screen gets extras, and both are null if no successful check has
                // returned yet.
                intent = new Intent(MainActivity.this, UpdateActivity.class);
                intent.putExtra("updateMsg", updateMsg);
                intent.putExtra("versionName", versionName);
                startActivity(intent);
                break;
            case R.id.about_help_layout://帮助与反馈
                intent = new Intent(MainActivity.this, AboutAndHelpActivity.class);
                startActivity(intent);
                break;
            case R.id.ibt_show_introduction_view://启动介绍
                intent = new Intent(MainActivity.this, LeaderIntroduceVideoActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // When a result comes back under VOICE_REQUEST_CODE, the microphone permission is
            // checked again, and a localized toast is shown if it is still missing.
            case VOICE_REQUEST_CODE:
                if (!PermissionUtil.havePermission(this, Manifest.permission.RECORD_AUDIO)) {
                    Toast.makeText(this, isEglish ? "not open permission" : "您还没有开启权限", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        finish();
    }
}
