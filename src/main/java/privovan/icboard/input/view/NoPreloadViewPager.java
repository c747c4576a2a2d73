package privovan.icboard.input.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * The container's pager. The support ViewPager does the work; OnPageChangeListener is its own.
 */
public class NoPreloadViewPager extends ViewPager {
    public NoPreloadViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // Pages change only through the container. A drag is not paging: the pager takes the touch
    // so that the container sees every move (its swipe on the dictionary page).
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return true;
    }
}
