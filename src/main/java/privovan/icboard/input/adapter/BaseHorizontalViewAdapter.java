/*
 * Base for candidate-bar adapters, with a count, item lookup, view creation and notifyData to swap
 * in new candidates. The defaults for left and right stepping and for the candidate listener do
 * nothing. getLeftItem and getRightItem return null and the listener setter stores nothing, so a
 * subclass has to override them to get that behaviour.
 */
package privovan.icboard.input.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import privovan.icboard.input.customInterface.CandidateTransferListener;

import java.util.List;

/**
 * 属于横滑ListView的Adapter，这个Adapter是基类
 *
 */
public abstract class BaseHorizontalViewAdapter<T> {

    /** 上下文 **/
    public Context mContext;


    public BaseHorizontalViewAdapter(Context context) {
        mContext = context;
    }

    /**
     * 获取候选项的数量
     */
    abstract public int getCount();

    /**
     * 根据位置得到指定的候选项
     */
    public abstract T getItem(int position);

    /**
     * 获取每个ItemView
     */
    public abstract View getView(int position, View convertView, ViewGroup parent);

    /**
     * 当用户按下向左的方向键时，光标左移一位，获取左边第一位的candidate
     */
    public Object getLeftItem() {
        return null;
    }

    /**
     * 当用户按下向右的方向键时，光标右移一位，获取右边第一位的candidate
     */
    public Object getRightItem() {
        return null;
    }

    /**
     * 当新的候选词来的时候刷新数据
     */
    abstract public void notifyData(List<T> list);


    public void setmCandidateTransferListener(CandidateTransferListener mCandidateTransferListener) {
    }
}
