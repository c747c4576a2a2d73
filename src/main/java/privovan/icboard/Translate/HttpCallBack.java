/*
 * Callback contract for HTTP requests, reporting either the response or a failure message.
 */
package privovan.icboard.Translate;

public interface HttpCallBack {

    //请求成功时回调
    void onSuccess(String response);

    //请求失败时回调
    void onFailure(String message);
}
