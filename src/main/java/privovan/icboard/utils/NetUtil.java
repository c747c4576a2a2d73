package privovan.icboard.utils;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import privovan.icboard.cutomListener.HttpCallBack;

/**
 * Form posts to the server and the network check.
 */
public class NetUtil {
    private static final OkHttpClient client = new OkHttpClient();

    /**
     * Posts the form; the answer's body goes to onSuccess, a failed call or an error status to
     * onFailure. Both run on OkHttp's thread.
     */
    public static void post(String url, FormBody body, final HttpCallBack callBack) {
        Request request = new Request.Builder().url(url).post(body).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callBack.onFailure(e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    callBack.onSuccess(response.body().string());
                } else {
                    callBack.onFailure(response.message());
                }
            }
        });
    }

    public static boolean netWorkIsAvailable(ConnectivityManager cm) {
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Records a dictionary use for this device; the answer is ignored.
     */
    public static void insertRecord(String url) {
        String userId = DeviceUtils.getSerialNumber();
        if (userId == null || userId.isEmpty()) {
            return;
        }
        post(url, new FormBody.Builder().add("userId", userId).build(), new HttpCallBack() {
            @Override
            public void onSuccess(String value) {
            }

            @Override
            public void onFailure(String error) {
            }
        });
    }
}
