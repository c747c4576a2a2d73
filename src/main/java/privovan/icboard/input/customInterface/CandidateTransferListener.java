package privovan.icboard.input.customInterface;

import android.view.View;

/**
 * 候选词点击监听器
 */
public interface CandidateTransferListener {
    /**
     * 点击的时候在这里处理数据
     */
    void onClick(View view, Object object, int position);

    /**
     * 长按的时候在这里处理数据
     */
    void onLongClick(View view, Object object, int position);
}
