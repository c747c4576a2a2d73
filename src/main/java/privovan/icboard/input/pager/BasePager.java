package privovan.icboard.input.pager;

import android.content.Context;
import android.view.View;

import privovan.icboard.input.view.SoftKeyBoardContainer;

/**
 * A page of the keyboard container: its view is made once, by initView, when the page is created.
 * The hooks do nothing unless a page needs them.
 */
public abstract class BasePager {
    protected Context mContext;
    protected SoftKeyBoardContainer mKeyContainer;
    public View rootView;

    public BasePager(Context context, SoftKeyBoardContainer mKeyContainer) {
        this.mContext = context;
        this.mKeyContainer = mKeyContainer;
        rootView = initView();
    }

    public abstract View initView();

    public void initDate() {
    }

    public void initDate(Object obj) {
    }

    public int getInitState() {
        return 0;
    }

    public void leftMove(Object obj) {
    }

    public void rightMove(Object obj) {
    }

    public void hidePb() {
    }

    public View getKeyBoardView() {
        return null;
    }

    public void exit() {
    }
}
