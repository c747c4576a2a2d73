package privovan.icboard.input.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The container's pager. The support ViewPager does the work; OnPageChangeListener is its own.
 */
public class NoPreloadViewPager extends ViewPager {
    public NoPreloadViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
