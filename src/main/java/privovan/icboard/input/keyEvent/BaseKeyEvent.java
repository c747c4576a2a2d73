/*
 * Base class for the per-keyboard key handlers; T is the type of candidate that onPick receives.
 * doHandle sends space (32), Keyboard.KEYCODE_DELETE and ConstantValus.ENTER_CODE to their
 * abstract handlers, and sends every other code to handleOtherKey. Subclasses share the
 * NewInputEditor and the InputMethodService given to the constructor. Setup and lifecycle hooks
 * such as the candidate and container setters, onInit, close and onPick are empty by default, so a
 * subclass overrides only those it needs.
 */
package privovan.icboard.input.keyEvent;

import android.inputmethodservice.InputMethodService;
import android.inputmethodservice.Keyboard;
import android.view.inputmethod.InputConnection;

import privovan.icboard.input.customInterface.NewInputOpenOrOverListener;
import privovan.icboard.input.editor.NewInputEditor;
import privovan.icboard.input.view.CandidateView;
import privovan.icboard.input.view.SoftKeyBoardContainer;
import privovan.icboard.input.view.WebCandidateView;
import privovan.icboard.utils.ConstantValus;

/**
 * 下发事件的基类
 */
public abstract class BaseKeyEvent<T> {

    /**
     * Subclasses use it to send key events and characters to the editor.
     */
    protected InputMethodService mService;

    protected NewInputEditor mNewInputEditor;

    /**
     * Set through the setter below; it stays null until then.
     */
    public NewInputOpenOrOverListener mNewInputOpenOrOverListener;

    public void setmNewInputOpenOrOverListener(NewInputOpenOrOverListener mNewInputOpenOrOverListener) {
        this.mNewInputOpenOrOverListener = mNewInputOpenOrOverListener;
    }

    /**
     * The editor is kept as given, so every handler built on it works on the same composing
     * buffer.
     */
    public BaseKeyEvent(NewInputEditor editor, InputMethodService service) {
        this.mService = service;
        this.mNewInputEditor = editor;
    }

    /**
     * No-op unless overridden.
     */
    public void onHandleDoubleClick() {

    }

    /**
     * 设置候选栏
     */
    public void setCandidateView(CandidateView mCandidateView) {

    }

    /**
     * 对外开放的处理事件方法
     */
    public void doHandle(int primaryCode, InputConnection ic) {
        //处理基础按键
        if (doHandleBaseKey(primaryCode, ic)) {
            // Space, delete and enter stop here and never reach handleOtherKey.
            return;
        }
        //处理其他普通按键
        handleOtherKey(primaryCode, ic);
    }

    /**
     * 键盘容器被选择的回调
     */
    public void setKeyContainer(SoftKeyBoardContainer keyBoardContainer) {

    }

    /**
     * 处理基础的按键
     * 处理：删除，换行，空格
     */
    private boolean doHandleBaseKey(int primaryCode, InputConnection ic) {
        // Example: a code of 32 goes to handleSpace, and 'a' (97) falls to default.
        switch (primaryCode) {
            //空格
            case 32:
                handleSpace(ic);
                break;
            case Keyboard.KEYCODE_DELETE:
                handleDelete(ic);
                break;
            //换行
            case ConstantValus.ENTER_CODE:
                handleEnter(ic);
                break;
            default:
                // False tells doHandle to pass the code to handleOtherKey.
                return false;
        }
        // True for each of the three base keys after its handler runs.
        return true;
    }

    /**
     * 关闭
     */
    public void close(InputConnection ic) {

    }

    /**
     * 初始化
     */
    public void onInit(InputConnection ic) {

    }


    /**
     * 处理左移的按键
     */
    protected abstract void handleLeftMove(InputConnection ic);

    /**
     * 处理右移的按键
     */
    protected abstract void handleRightMove(InputConnection ic);

    /**
     * 处理其他的按键
     */
    protected abstract void handleOtherKey(int primaryCode, InputConnection ic);

    /**
     * 处理删除的按键
     */
    protected abstract void handleDelete(InputConnection ic);

    /**
     * 处理换行的按键
     */
    protected abstract void handleEnter(InputConnection ic);

    /**
     * 处理空格的按键
     */
    protected abstract void handleSpace(InputConnection ic);

    /**
     * 点击了某个item，重置为初始值
     */
    public void onPick(InputConnection ic, T obj, int position) {

    }



    /**
     * 清空composingText
     */
    public abstract void escape(InputConnection ic);

    /**
     * 网页右边候选栏
     */
    public void setWebCandidate(WebCandidateView mWebCandidateView) {

    }
}
