/*
 * Interface with callbacks for a download's start, progress, success and failure.
 */
package privovan.icboard.cutomListener;

public interface DownloadListener {

    public void startDownload();

    public void onDownloading(int progress);

    public void onDownloadSuccess();

    public void onDownloadFailed();

}
