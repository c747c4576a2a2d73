/*
 * Saves a url's content into a folder and reports to a DownloadListener. download calls
 * startDownload at once, then OkHttp runs the request off the caller's thread. The callback either
 * reports failure or streams the body to disk in 2048-byte chunks. Progress goes out as a whole
 * percentage only when the length is known. Success is reported only after the file stream has
 * been flushed and closed.
 */
package privovan.icboard.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import privovan.icboard.cutomListener.DownloadListener;

/**
 * Downloads a file into a folder, keeping the last part of the url as its name. The listener is
 * called on OkHttp's thread.
 */
public class DownloadUtil {
    private static DownloadUtil downloadUtil;
    private final OkHttpClient okHttpClient = new OkHttpClient();

    /**
     * Creates the shared instance on the first call and returns that same object afterwards, so
     * callers share its one OkHttpClient.
     */
    public static DownloadUtil get() {
        if (downloadUtil == null) {
            downloadUtil = new DownloadUtil();
        }
        return downloadUtil;
    }

    public void download(final String url, final String saveDir, final DownloadListener listener) {
        listener.startDownload();
        Request request = new Request.Builder().url(url).build();
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                listener.onDownloadFailed();
            }

            @Override
            public void onResponse(Call call, Response response) {
                if (!response.isSuccessful()) {
                    response.close();
                    listener.onDownloadFailed();
                    return;
                }
                File dir = new File(saveDir);
                dir.mkdirs();
                // The name is everything after the last slash, so a url ending in /food.txt saves
                // food.txt; a url with no slash keeps its whole text, since lastIndexOf gives -1
                // and substring then starts at 0.
                File file = new File(dir, url.substring(url.lastIndexOf("/") + 1));
                byte[] buf = new byte[2048];
                try (InputStream is = response.body().byteStream();
                     OutputStream fos = new FileOutputStream(file)) {
                    long total = response.body().contentLength();
                    long sum = 0;
                    int len;
                    while ((len = is.read(buf)) != -1) {
                        fos.write(buf, 0, len);
                        sum += len;
                        // contentLength is -1 when the length is unknown, and then no percentage
                        // is sent; with total 5000 after 2048 bytes the listener gets 40 (204800 /
                        // 5000 = 40.96, truncated by the integer division).
                        if (total > 0) {
                            listener.onDownloading((int) (sum * 100 / total));
                        }
                    }
                    fos.flush();
                } catch (IOException e) {
                    listener.onDownloadFailed();
                    return;
                }
                listener.onDownloadSuccess();
            }
        });
    }
}
