/*
 * A horizontal scroller that fills its first child, which must be a LinearLayout, with adapter
 * views a few at a time instead of all at once. initDatas and initEnglishData pass the list to the
 * adapter, then add views until the total width passes the screen width, plus one more view. As
 * the user drags leftward beyond prePosition, loadNextImg appends one more view. setAdapter has to
 * be called before either init method. mContainer is taken from child 0 during measure or init.
 */
package privovan.icboard.input.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import privovan.icboard.entity.Word;
import privovan.icboard.input.adapter.BaseHorizontalViewAdapter;
import privovan.icboard.input.customInterface.CandidateTransferListener;
import privovan.icboard.utils.DeviceUtils;

import java.util.List;

public class MyHorizontalScrollView extends HorizontalScrollView {
    private static final String TAG = "MyHorizontalScrollView";
    private BaseHorizontalViewAdapter mAdapter;
    private LinearLayout mContainer;
    /**
     * Screen width in pixels, read once in the constructor.
     */
    private int mScreenWitdth;
    /**
     * Given in dp and converted to pixels in the constructor. For example, at density 3 it becomes
     * 120.
     */
    private int horizontalGap = 40;
    /**
     * Index of the last item counted as visible. The view at mCurrentIndex + 1 is already in the
     * container as the look-ahead.
     */
    private int mCurrentIndex;
    /**
     * Scroll offset that a leftward drag must reach before another view is loaded. It starts at
     * the look-ahead view's width plus the gap, and each loaded view adds its own width plus the
     * gap.
     */
    private int prePosition;
    private int scrollX;

    public MyHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        DisplayMetrics dm = DeviceUtils.getScreenDisplayMetrics(context);
        mScreenWitdth = dm.widthPixels;
        horizontalGap = (int) (horizontalGap * dm.density);
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        mContainer = (LinearLayout) getChildAt(0);
    }

    /**
     * For example, with 10 items where indices 0 to 5 fill the screen and 6 is the look-ahead, one
     * call moves mCurrentIndex to 6, adds item 7 and raises prePosition. Once mCurrentIndex
     * reaches the last index, nothing more is added.
     */
    protected void loadNextImg() {
        if (mCurrentIndex == mAdapter.getCount() - 1) {
            return;
        }
        mCurrentIndex++;
        int nextIndex = mCurrentIndex + 1;
        if (nextIndex < mAdapter.getCount()) {
            View view = mAdapter.getView(nextIndex, null, mContainer);
            // measure(0, 0) passes UNSPECIFIED in both dimensions, so the view reports its natural
            // width before it is attached.
            view.measure(0, 0);
            prePosition = prePosition + view.getMeasuredWidth() + horizontalGap;
            mContainer.addView(view);
        }
    }

    public void setAdapter(BaseHorizontalViewAdapter adapter) {
        mAdapter = adapter;
    }


    /**
     * Returns true when items remain beyond the first screen. It returns false when there is no
     * adapter, or when the list is empty, in which case the container is also cleared.
     */
    public boolean initDatas(List<Word> wordList) {
        if (mContainer == null) {
            mContainer = (LinearLayout) getChildAt(0);
        }
        if (mAdapter == null) {
            return false;
        }
        mAdapter.notifyData(wordList);
        int count = mAdapter.getCount();
        if (count <= 0) {
            mContainer.removeAllViews();
            return false;
        }
        return initFirstScreentChild(count, mScreenWitdth);
    }

    /**
     * Follows the same flow as initDatas, using the English strings.
     */
    public boolean initEnglishData(List<String> enWordList) {
        if (mContainer == null) {
            mContainer = (LinearLayout) getChildAt(0);
        }
        mAdapter.notifyData(enWordList);
        int count = mAdapter.getCount();
        if (count <= 0) {
            mContainer.removeAllViews();
            return false;
        }
        return initFirstScreentChild(count, mScreenWitdth);
    }

    private boolean initFirstScreentChild(int count, int screentWidth) {
        mContainer.removeAllViews();
        int i = 0;
        int totalWidth = 0;
        // The width is checked before each view is added, so the view that pushes the total past
        // the screen is still added. For example, with a screen of 1080 and 320 per view, the
        // total reaches 960 after three views, the fourth is added to reach 1280, and the loop
        // stops with mCurrentIndex at 3.
        while (i < count && totalWidth <= mScreenWitdth) {
            View view = mAdapter.getView(i, null, mContainer);
            view.measure(0, 0);
            totalWidth = totalWidth + view.getMeasuredWidth() + horizontalGap;
            mContainer.addView(view);
            mCurrentIndex = i;
            i++;
        }
        // Adds one more view beyond the screen as the look-ahead and sets the scroll threshold to
        // its width.
        if (i < count) {
            View view = mAdapter.getView(i, null, mContainer);
            view.measure(0, 0);
            prePosition = view.getMeasuredWidth() + horizontalGap;
            mContainer.addView(view);
        }
        this.scrollTo(0, 0);
        return i < count;
    }

    /**
     * Asks the adapter for item 0 without a view to reuse, instead of returning the child already
     * in the container.
     */
    public View getFirstView() {
        return mAdapter.getView(0, null, mContainer);
    }

    public Object getLeftItem() {
        return mAdapter.getLeftItem();
    }

    public Object getRightItem() {
        return mAdapter.getRightItem();
    }

    public void setCandidateTransferListener(CandidateTransferListener mTransferListener) {
        if (mAdapter != null) {
            mAdapter.setmCandidateTransferListener(mTransferListener);
        }
    }

    /**
     * x of the last ACTION_DOWN. onTouchEvent compares against it to tell which way the finger is
     * moving.
     */
    private int startX;

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            scrollX = getScrollX();
            int currentx = (int) ev.getX();
            // Each move event that is left of the down point, while the scroll offset is at least
            // prePosition, loads one view.
            if (currentx < startX && scrollX >= prePosition) { //向左滑动,加载下一页数据
                loadNextImg();
                Log.d("move", "onTouchEvent: 滑动了");
            }

        }
        return super.onTouchEvent(ev);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // DOWN is recorded in dispatch rather than in onTouchEvent, because dispatch sees it even
        // when a child consumes the touch.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startX = (int) ev.getX();
                break;
            case MotionEvent.ACTION_MOVE:
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }
}
