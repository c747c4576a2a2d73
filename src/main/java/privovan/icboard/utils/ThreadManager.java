/*
 * Runs a BaseEvent's work on its own thread and reports the result to a Handler with either the
 * success or the failure message code.
 */
package privovan.icboard.utils;

import android.os.Handler;

import privovan.icboard.ThreadEvent.BaseEvent;

public class ThreadManager extends Thread {
    private BaseEvent mEvent;
    private Handler mHandle;
    private int okMsgWhat, exceptionMsgWhat;
    private volatile boolean exit;

    public ThreadManager(BaseEvent mEvent, Handler mHandle, int okMsgWhat, int exceptionMsgWhat) {
        this.mEvent = mEvent;
        this.mHandle = mHandle;
        this.okMsgWhat = okMsgWhat;
        this.exceptionMsgWhat = exceptionMsgWhat;
        this.exit = false;
    }

    public void setExit(boolean exit){
        this.exit=exit;
    }
    @Override
    public void run() {
        Object result = mEvent.doHandle();
        // If setExit(true) was called while doHandle ran, the result is dropped and no message is
        // sent; the field is volatile, so a write from another thread is seen here.
        if(exit){
            return;
        }
        if(result!=null){
            mEvent.sendMsg(result,mHandle,okMsgWhat);
        }else {
            mEvent.sendMsg(result,mHandle,exceptionMsgWhat);
        }
    }
}
