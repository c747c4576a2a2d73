/*
 * Shows the installed version and, when the launching intent carries an update description, the
 * newer one; tapping the update row downloads the APK into the app's files directory and installs
 * it. Gson parses the "updateMsg" JSON into an IMEVersion, whose version decides whether the row
 * shows the "latest" text and whose path gives both the download URL suffix and the local file.
 * Download callbacks only post messages to mHandler, which shows, updates and dismisses a loading
 * dialog, and a DOWNLOADED message calls install(). On Android 8.0 and later without permission to
 * install packages, install() opens the settings screen and is retried from onActivityResult.
 */
package privovan.icboard.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;

import privovan.icboard.R;
import privovan.icboard.customDialog.LoadingDialog;
import privovan.icboard.cutomListener.DownloadListener;
import privovan.icboard.entity.IMEVersion;
import privovan.icboard.utils.ConstantValus;
import privovan.icboard.utils.DownloadUtil;
import privovan.icboard.utils.PermissionUtil;
import privovan.icboard.utils.VersionControll;

import java.io.File;
import java.io.IOException;

public class UpdateActivity extends AppCompatActivity implements View.OnClickListener
{
    private ImageButton btn_back;
    private RelativeLayout rl_update;
    private TextView tv_newVersion;
    private TextView tv_ime_version;
    /**
     * Stays null when no update JSON parsed; download() then does nothing, and install() reads its
     * path, so it must be set before either runs.
     */
    private IMEVersion imeVersion = null;
    private LoadingDialog loadingDialog;
    /**
     * Created without a looper argument, so it is bound to the thread that builds the activity,
     * the main thread, where all dialog work below happens.
     */
    private Handler mHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            if (msg.what == ConstantValus.DOWNLOAD)
            {
                // A new dialog per DOWNLOAD message; it cannot be cancelled by back or an outside
                // tap, so only DOWNLOADED or DOWNLOAD_FAILURE closes it.
                loadingDialog = new LoadingDialog.Builder(UpdateActivity.this).setCancelable(false).setCancelOutside(false).create();
                loadingDialog.show();
            } else if (msg.what == ConstantValus.DOWNLOADING)
            {
                // Progress arrives as a String because onDownloading turns the int into text, e.g.
                // 42 becomes "42".
                String progress = (String) msg.obj;
                if (loadingDialog != null)
                {
                    loadingDialog.setTextContent(progress);
                }
            } else if (msg.what == ConstantValus.DOWNLOADED)
            {
                // The null checks cover a DOWNLOADED or DOWNLOAD_FAILURE message arriving when no
                // DOWNLOAD message created the dialog.
                if (loadingDialog != null)
                {
                    loadingDialog.dismiss();
                }
                install();
            } else if (msg.what == ConstantValus.DOWNLOAD_FAILURE)
            {
                if (ConstantValus.SYSTEM_LANGUAGE.equals("zh"))
                {
                    Toast.makeText(UpdateActivity.this, R.string.update_error_zh, Toast.LENGTH_SHORT).show();
                } else
                {
                    Toast.makeText(UpdateActivity.this, R.string.update_error_en, Toast.LENGTH_SHORT).show();
                }
                if (loadingDialog != null)
                {
                    loadingDialog.dismiss();
                }
            }
        }
    };

    private void install()
    {
        //安装ivew事件，激活安装包文件
        Intent newIntent = new Intent(Intent.ACTION_VIEW);
        newIntent.addCategory(Intent.CATEGORY_DEFAULT);
        File installFile;
        // Looks for the package at the files directory plus "/" plus the version's path;
        // download() passes that same directory to DownloadUtil.
        installFile = new File(getFilesDir().getPath() + "/" + imeVersion.getPath());
        newIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri data;
        //判断版本大于等于7.0
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
        {
            // "privovan.icboard.fileprovider"即是在清单文件中配置的authorities
            data = FileProvider.getUriForFile(this, "privovan.icboard.fileprovider", installFile);
            // 给目标应用一个临时授权
            newIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // From 8.0 on, an app needs the user's leave to install unknown packages; without it
            // the user is sent to settings and install() stops here.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            {
                if (!getPackageManager().canRequestPackageInstalls())
                {
                    Toast.makeText(UpdateActivity.this, "开启未知应用安装", Toast.LENGTH_SHORT).show();
                    startInstallPermissionSettingActivity();
                    return;
                }
            }
        } else
        {
            // chmod777 调用linux的指令修改安装包的权限（777表示：允许所以用户的所以操作权限  读 写 执行）
            String[] command = {"chmod", "777", installFile.getPath()};
            ProcessBuilder builder = new ProcessBuilder(command);
            try
            {
                builder.start();
            } catch (IOException e)
            {
                e.printStackTrace();
            }
            data = Uri.fromFile(installFile);
        }
        newIntent.setDataAndType(data, "application/vnd.android.package-archive");
        startActivity(newIntent);
    }

    private void startInstallPermissionSettingActivity()
    {
        //注意这个是8.0新API
        Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // onActivityResult matches this request code to resume the install.
        startActivityForResult(intent, 0x234);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // back from the settings screen: install only once the permission is granted
        if (requestCode == 0x234 && getPackageManager().canRequestPackageInstalls())
        {
            install();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update);
        initView();
        initEvent();
    }

    private void initEvent()
    {
        btn_back.setOnClickListener(this);
        rl_update.setOnClickListener(this);
    }

    private void initView()
    {
        btn_back = findViewById(R.id.btn_back_update);
        tv_newVersion = findViewById(R.id.tv_new_version);
        tv_ime_version = findViewById(R.id.tv_ime_version);
        rl_update = findViewById(R.id.rl_update);
        if (ConstantValus.SYSTEM_LANGUAGE.equals("zh"))
        {
            TextView tv = findViewById(R.id.update_title);
            tv.setText(R.string.update_title_zh);
            TextView tv_1 = findViewById(R.id.tv_update_1);
            tv_1.setText(R.string.update_title_zh);

        } else
        {
            TextView tv = findViewById(R.id.update_title);
            tv.setText(R.string.update_title_en);
            TextView tv_1 = findViewById(R.id.tv_update_1);
            tv_1.setText(R.string.update_title_en);
        }
        // Runs after the views are looked up above, since it writes to them.
        initVersion();
    }

    /**
     * Three cases: with no updateMsg, the installed name fills versionName and the later
     * else-branch shows the "latest" text; with both extras, updateVersionText compares them; with
     * updateMsg but no versionName, the installed name is compared instead. Example: no extras and
     * installed "1.0" gives the label "1.0" and the "latest" text.
     */
    private void initVersion()
    {
        Intent intent = getIntent();
        String updateMsg = intent.getStringExtra("updateMsg");
        String versionName = intent.getStringExtra("versionName");
        if (updateMsg == null)
        {
            versionName = VersionControll.getAppVersionName(this);
            tv_ime_version.setText(versionName);
            if (ConstantValus.SYSTEM_LANGUAGE.equals("zh"))
            {
                tv_newVersion.setText(R.string.version_last_zh);
            } else
            {
                tv_newVersion.setText(R.string.version_last_en);
            }
            rl_update.setClickable(false);
        }
        if (!TextUtils.isEmpty(updateMsg) && !TextUtils.isEmpty(versionName))
        {
            updateVersionText(updateMsg, versionName);
        } else
        {
            if (TextUtils.isEmpty(versionName))
            {
                //得到当前版本
                String currentName = VersionControll.getAppVersionName(this);
                updateVersionText(updateMsg, currentName);
            } else
            {
                if (ConstantValus.SYSTEM_LANGUAGE.equals("zh"))
                {
                    tv_newVersion.setText(R.string.version_last_zh);
                } else
                {
                    tv_newVersion.setText(R.string.version_last_en);
                }
                rl_update.setClickable(false);
            }
        }

    }

    /**
     * Any parse failure, including malformed JSON, leaves imeVersion null and the row reads as up
     * to date. Any received version not equal to versionName counts as new: installed "1.2" and
     * received "1.3" shows "1.3" in red and keeps the row active.
     */
    private void updateVersionText(String updateMsg, String versionName)
    {
        tv_ime_version.setText("V " + versionName);
        Gson gson = new Gson();
        try
        {
            imeVersion = gson.fromJson(updateMsg, IMEVersion.class);
        } catch (Exception e)
        {
            imeVersion = null;
        }
        if (imeVersion != null && !versionName.equals(imeVersion.getVersion()))
        {
            tv_newVersion.setText(imeVersion.getVersion());
            tv_newVersion.setTextColor(Color.RED);
        } else
        {
            if (ConstantValus.SYSTEM_LANGUAGE.equals("zh"))
            {
                tv_newVersion.setText(R.string.version_last_zh);
            } else
            {
                tv_newVersion.setText(R.string.version_last_en);
            }
            rl_update.setClickable(false);
        }
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.btn_back_update:
                finish();
                break;

            case R.id.rl_update:
                // The label is compared with two fixed texts; when it matches either, a toast
                // shows and no download starts.
                if (tv_newVersion.getText().toString().equals("已是最新版本"))
                {
                    Toast.makeText(this, R.string.version_last_zh, Toast.LENGTH_SHORT).show();
                    return;
                } else if (tv_newVersion.getText().toString().equals("You are using the latest version"))
                {
                    Toast.makeText(this, R.string.version_last_en, Toast.LENGTH_SHORT).show();
                    return;
                }
                download();
                break;


        }
    }

    private void download()
    {
        // Without a parsed version there is no path to fetch.
        if (imeVersion == null)
        {
            return;
        }
        // Each callback only forwards a message to mHandler, so the dialog is touched only on the
        // handler's thread.
        DownloadListener downloadListener = new DownloadListener()
        {
            @Override
            public void startDownload()
            {
                mHandler.sendEmptyMessage(ConstantValus.DOWNLOAD);
            }

            @Override
            public void onDownloadSuccess()
            {
                mHandler.sendEmptyMessage(ConstantValus.DOWNLOADED);
            }

            @Override
            public void onDownloading(int progress)
            {
                Message msg = Message.obtain();
                msg.what = ConstantValus.DOWNLOADING;
                msg.obj = progress + "";
                mHandler.sendMessage(msg);
            }

            @Override
            public void onDownloadFailed()
            {
                mHandler.sendEmptyMessage(ConstantValus.DOWNLOAD_FAILURE);
            }
        };
        // The URL is DOWNLOADAPKROOT followed by the version's path, and the target is the files
        // directory that install() reads from.
        DownloadUtil.get().download(ConstantValus.DOWNLOADAPKROOT + imeVersion.getPath(),
                getFilesDir().getPath(),
                downloadListener);
    }

    private boolean check()
    {
        if (!PermissionUtil.havePermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE))
        {
            new AlertDialog.Builder(this)
                    .setTitle("开启存储权限")
                    .setPositiveButton("ok", new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                                    Uri.parse("package:" + getPackageName()));

                            startActivityForResult(intent, 1);
                        }
                    }).show();
            return false;
        }
        return true;
    }
}
