/*
 * Reads the installed app's version name and asks a server for the latest version, reporting the
 * server's answer to a Handler as a message.
 */
package privovan.icboard.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class VersionControll {

    /**
     * 获取当前软件版本
     */
    public static String getAppVersionName(Context context) {
        // Starts empty so that an exception from the package manager, which is only logged, still
        // yields "" rather than null.
        String versionName = "";
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionName = pi.versionName;
            if (versionName == null || versionName.length() <= 0) {
                return "";
            }
        } catch (Exception e) {
            Log.e("VersionInfo", "Exception", e);
        }
        return versionName;
    }

    /**
     * 获取服务器最新版本信息
     */
    public static void checkVersion(final Handler mHandler) {
        OkHttpClient mClient = new OkHttpClient();
        Request request = new Request.Builder()
                .url(ConstantValus.CHECKVERSION)
                .build();
        Call call = mClient.newCall(request);
        // enqueue returns at once and runs the request on OkHttp's own threads; results reach the
        // caller only through Handler messages, handled on the Handler's thread.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Covers connection and I/O failures, where no response was received.
                mHandler.sendEmptyMessage(ConstantValus.REQUESTFAILURE);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read before the status check, so on success message.obj carries the
                // whole response text as a String.
                String result = response.body().string();
                // An error status counts as a failed request. An empty body sends no message at
                // all, so the caller hears nothing.
                if (!response.isSuccessful()) {
                    mHandler.sendEmptyMessage(ConstantValus.REQUESTFAILURE);
                } else if (!TextUtils.isEmpty(result)) {
                    Message message = Message.obtain();
                    message.what = ConstantValus.REQUESTSUCCESS;
                    message.obj = result;
                    mHandler.sendMessage(message);
                }
            }
        });
    }

}
