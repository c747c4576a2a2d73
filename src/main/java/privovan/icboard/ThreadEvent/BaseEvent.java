package privovan.icboard.ThreadEvent;

import android.os.Handler;
import android.os.Message;

/**
 * A piece of work that ThreadManager runs off the main thread; the result goes back through a
 * Handler.
 */
public abstract class BaseEvent {

    public abstract Object doHandle();

    public void giveNeedData(Object data) {
    }

    public void sendMsg(Object resultObj, Handler handler, int what) {
        Message msg = Message.obtain();
        msg.obj = resultObj;
        msg.what = what;
        handler.sendMessage(msg);
    }
}
