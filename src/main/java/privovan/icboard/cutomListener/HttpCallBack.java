/*
 * Interface with one callback for a success value and one for error text.
 */
package privovan.icboard.cutomListener;

public interface HttpCallBack {

    void onSuccess(String value);

    void onFailure(String error);

}
