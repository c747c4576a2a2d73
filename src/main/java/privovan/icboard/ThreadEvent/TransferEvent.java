/*
 * Translates a Chinese candidate with automatic language detection. It returns
 * "chinese@pinyin@translation", or just "chinese@pinyin" if the request fails. The pinyin comes
 * from the caller, and sendMsg posts the result string to a Handler.
 */
package privovan.icboard.ThreadEvent;

import android.os.Handler;
import android.os.Message;

import privovan.icboard.Translate.RequestUtils;
import privovan.icboard.cutomListener.HttpCallBack;

import java.util.Random;

/**
 * 用于处理中文候选词转换为英、拼音
 */

public class TransferEvent extends BaseEvent {

    private static final String UTF8 = "utf-8";
    private final String appId = "YOUR_APP_ID";
    private final String token = "YOUR_SECRET_KEY";
    private final String url = "https://api.fanyi.baidu.com/api/trans/vip/translate";
    private final Random random = new Random();
    private  String chinese;
    private  String pinyin;
    public TransferEvent(){}
    public TransferEvent(String chinese,String pinyin){
        this.chinese=chinese;
        this.pinyin=pinyin;
    }
    @Override
    public Object doHandle() {
        final StringBuilder sb =new StringBuilder();
        try {
            RequestUtils.translate(chinese, "auto", "auto", new HttpCallBack() {
                @Override
                public void onSuccess(String result) {
                    // RequestUtils lowercases the result, so the third field is lowercase. sb is
                    // filled before translate returns.
                    sb.append(chinese+"@"+pinyin+"@"+result);
                }

                @Override
                public void onFailure(String message) {
                    sb.append(chinese+"@"+pinyin);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
         // The result is empty if translate throws before calling back, for example when chinese
         // is null after the no-argument constructor.
         return sb.toString();
    }

    @Override
    public void sendMsg(Object resultObj, Handler handler, int what) {
        Message msg = Message.obtain();
        msg.obj=resultObj;
        msg.what = what;
        handler.sendMessage(msg);
    }

}
