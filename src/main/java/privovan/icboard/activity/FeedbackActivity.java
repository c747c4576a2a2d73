/*
 * Collects a feedback text, a contact email and optional images picked from the gallery, and
 * uploads them as one multipart POST. The add button opens the gallery, after a storage permission
 * check on Android 6.0 and above; onActivityResult turns the picked image into a file path, keeps
 * it in imageList and shows a thumbnail. Submit checks the text and email, shows a loading dialog
 * that cannot be cancelled, and sends the request. The OkHttp callback only posts uploadError or
 * uploadSuccess to mHandler, which dismisses the dialog on the main thread. All user-facing text
 * is chosen in Chinese or English by the stored language code.
 */
package privovan.icboard.activity;

import android.Manifest;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.yanzhenjie.permission.AndPermission;

import privovan.icboard.R;
import privovan.icboard.customDialog.LoadingDialog;
import privovan.icboard.utils.ConstantValus;
import privovan.icboard.view.WrapLinearLayout;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class FeedbackActivity extends AppCompatActivity{

    private EditText edtFeedbackEmail;
    private EditText edtFeedbackInfo;
    private WrapLinearLayout layoutFeedbackImageContainer;
    private Button btnFeedbackSubmit;
    private ImageButton ibtFeedbackAdd;
    private LoadingDialog loadingDialog;

    /**
     * Request code that ties the gallery pick to onActivityResult.
     */
    private final int ALBUM_OK = 1;
    /**
     * Null until the first image is picked; getRequestBody treats null as no images.
     */
    private List<String> imageList;
    /**
     * Sent from the upload callback's background thread and handled by mHandler on the main
     * thread.
     */
    private final int uploadError = 2;
    private final int uploadSuccess = 3;
    /**
     * A no-argument Handler binds to the main thread's looper here, so the dialog and toasts are
     * handled on the UI thread.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case uploadError:
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    showToast("请稍后再试", "Please try again later");
                    break;
                case uploadSuccess:
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    showToast("我们已经收到您的反馈，感谢您的反馈", "We have received your feedback, thank you!");
                    // Only success closes the screen; on an error the form stays filled so the
                    // user can send again.
                    finish();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);

        initView();
        initEvent();
    }

    private void initEvent() {
        ibtFeedbackAdd.setOnClickListener(v -> {
            addImage();
        });

        btnFeedbackSubmit.setOnClickListener(v -> {
            submit();
        });
    }

    /**
     * 添加图片
     */
    private void addImage() {
        // Below Android 6.0 permissions are granted at install time, so the gallery opens
        // directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (AndPermission.hasPermissions(FeedbackActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                //有权限，直接do anything.
                goImageView();
            } else {
                //去申请权限
                AndPermission.with(FeedbackActivity.this)
                        .runtime()
                        .permission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        .onGranted(permissions -> {
                                goImageView();

                        })
                        .start();
            }
        } else {
            goImageView();
        }
    }

    /**
     * The text is checked before the email, and either failure shows a toast and sends nothing.
     * The dialog is kept in loadingDialog so mHandler can dismiss it when the upload ends.
     */
    private void submit(){
        String feedbackInfo = edtFeedbackInfo.getText().toString();
        if (TextUtils.isEmpty(feedbackInfo)) {
            showToast("请输入反馈", "Please write your feedback.");
            return;
        }
        String email = edtFeedbackEmail.getText().toString();
        if (!availableEmail(email)) {
            showToast("邮箱输入有误", "The e-mail address is incorrect");
            return;
        }
        loadingDialog = new LoadingDialog.Builder(this)
                .setCancelable(false)
                .setCancelOutside(false)
                .create();
        loadingDialog.show();
        uploadFeedback(feedbackInfo, email);
    }

    /**
     * 上传反馈信息
     * @param feedbackInfo
     * @param email
     */
    private void uploadFeedback(String feedbackInfo, String email) {
        // Success needs both an HTTP 2xx status and a body other than the literal "error"; every
        // other outcome, including a network failure, posts uploadError.
        Request.Builder builder = new Request.Builder();
        builder.url(ConstantValus.REQUESTFEEDBACK)
                .post(getRequestBody(email, feedbackInfo));

        OkHttpClient okHttpClient = new OkHttpClient();
        okHttpClient.newCall(builder.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                mHandler.sendEmptyMessage(uploadError);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String string = response.body().string();
                if (!response.isSuccessful() || string.equals("error")) {
                    mHandler.sendEmptyMessage(uploadError);
                } else {
                    mHandler.sendEmptyMessage(uploadSuccess);
                }
            }
        });
    }

    /**
     * 验证邮箱格式
     * @param email
     */
    private boolean availableEmail(String email) {
        // A null or empty email is rejected before the pattern runs.
        if (TextUtils.isEmpty(email)) {
            return false;
        }

        // The part before @ is word characters with optional dot-separated word groups; the domain
        // is one label of word characters or hyphens, then one to three dot parts of at least two
        // characters each. So a domain of y.zz passes, while y.z and a bare y fail.
        String regex="^(\\w)+(\\.\\w+)*@[\\w-]+((\\.[\\w-]{2,}){1,3})$";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(email);

        return matcher.matches();
    }

    /**
     * Each image becomes a file part whose field name and file name are both the file's name,
     * typed "image/" plus the text after the last dot: /sdcard/shot.png becomes part shot.png with
     * type image/png. The email and info fields are added after the images.
     */
    private RequestBody getRequestBody(String email, String info) {
        MultipartBody.Builder builder = new MultipartBody.Builder();
        //通过迭代器遍历获取传递过来的图片路径
        if (imageList != null) {
            for (Iterator iterator = imageList.listIterator(); iterator.hasNext(); ) {
                String imagePath = (String) iterator.next();
                String suffix = imagePath.substring(imagePath.lastIndexOf(".") + 1);
                File file = new File(imagePath);
                builder.addFormDataPart(file.getName(), file.getName(), RequestBody.create(MediaType.parse("image/" + suffix), file));
            }
        }
        builder.addFormDataPart("email", email);
        builder.addFormDataPart("info", info);
        return builder.build();
    }

    /**
     * 进入相册并监听回调获取图片路径
     */
    private void goImageView() {
        // ACTION_PICK on the external images collection lets the user choose one image, which
        // comes back to onActivityResult under ALBUM_OK.
        startActivityForResult(new Intent(Intent.ACTION_PICK,MediaStore.Images.Media.EXTERNAL_CONTENT_URI),ALBUM_OK);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks and other request codes are ignored.
        if ((requestCode == ALBUM_OK) && (resultCode == RESULT_OK) && (data != null)) {
            if (imageList == null) {
                imageList = new ArrayList<>();
            }
            Uri uri = data.getData();
            // The picked content Uri is turned into a file path by reading the DATA column of the
            // first row, because getRequestBody and showImage both work with paths.
            String[] filePathColumns={MediaStore.Images.Media.DATA};
            Cursor c = FeedbackActivity.this.getContentResolver().query(uri, filePathColumns, null,null, null);
            c.moveToFirst();
            int columnIndex = c.getColumnIndex(filePathColumns[0]);
            String imagePath = c.getString(columnIndex);
            // The path is stored before the thumbnail is made, so it is still uploaded if
            // showImage fails.
            imageList.add(imagePath);

            showImage(imagePath);

            c.close();
        }
    }

    /**
     * 显示缩略图
     * @param imagePath
     */
    private void showImage(String imagePath) {
        try {
            Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
            ImageView imageView = new ImageView(FeedbackActivity.this);

            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            // The density is truncated to an int, so a thumbnail is 160 px square at density 2.0
            // and 80 px at 1.5.
            int density = (int) dm.density;
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(80*density, 80*density);

            imageView.setLayoutParams(lp);
            imageView.setImageBitmap(bitmap);
            // Index 0 puts the newest thumbnail first in the container.
            layoutFeedbackImageContainer.addView(imageView, 0);
        } catch (Exception e) {
            e.printStackTrace();
            showToast("达到上传图片最大值","The number of uploaded photos has reached a maximum.");
        }
    }

    /**
     * onCreate calls this before initEvent, which needs these views to attach its listeners.
     */
    private void initView() {
        edtFeedbackEmail = findViewById(R.id.edt_feedback_email);
        edtFeedbackInfo = findViewById(R.id.edt_feedback_info);
        btnFeedbackSubmit = findViewById(R.id.btn_feedback_submit);
        ibtFeedbackAdd = findViewById(R.id.ibt_feedback_add);
        layoutFeedbackImageContainer = findViewById(R.id.layout_feedback_image_container);

        if (ConstantValus.SYSTEM_LANGUAGE.equals("zh")) {
            ((TextView) findViewById(R.id.tv_text_describe)).setText("请描述您遇到的问题，我们会尽快解决并完善。");
            edtFeedbackInfo.setHint("写下您的反馈或建议");
            ((TextView) findViewById(R.id.tv_text_shutcut)).setText("相关截图");
            edtFeedbackEmail.setHint("您的邮箱");
            btnFeedbackSubmit.setText("提交");
        } else {
            ((TextView) findViewById(R.id.tv_text_describe)).setText("Please leave us the description of your issues or" +
                    " your suggestions. We'll address the issues and improve our services.\n");
            edtFeedbackInfo.setHint("Write your feedback");
            ((TextView) findViewById(R.id.tv_text_shutcut)).setText("Screenshot (if any)");
            edtFeedbackEmail.setHint("Your Email");
            btnFeedbackSubmit.setText("submit");
        }
    }

    /**
     * Uses the same exact "zh" test as the screen labels to pick one of the two texts.
     */
    private void showToast(String zh, String en) {
        if (ConstantValus.SYSTEM_LANGUAGE.equals("zh")) {
            Toast.makeText(this,zh,Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this,en,Toast.LENGTH_SHORT).show();
        }
    }
}
