/*
 * Loads the English word file into a database table unless the "write_english" preference is
 * already true. doHandle always returns 1, and completion is signalled with an empty message.
 */
package privovan.icboard.ThreadEvent;

import android.content.Context;
import android.os.Handler;

import privovan.icboard.utils.FileTools;
import privovan.icboard.utils.PrefUtil;

import java.io.IOException;

/**
 * 用于将英文词库文件写入数据表
 */

public class WriteModelEvent extends BaseEvent {
    private Context mContext;
    public  WriteModelEvent(Context context){
        this.mContext=context;
    }
    @Override
    public Object doHandle() {
        if(!PrefUtil.getBoolean(mContext,"write_english",false)){
            try {
                FileTools.writeEnglishFileToTable(mContext);
            } catch (IOException e) {
                // The IOException is only printed, so completion is still signalled.
                e.printStackTrace();
            }
        }
        return 1;
    }

    @Override
    public void sendMsg(Object data, Handler handler, int what) {
        // With a null handler, no one is notified.
        if(handler!=null){
            handler.sendEmptyMessage(what);
        }
    }
}
