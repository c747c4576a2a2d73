/*
 * ViewPager adapter whose pages are BasePager objects. Each page's rootView is added to the
 * container on instantiate and removed on destroy, and that same view is the key object compared
 * in isViewFromObject.
 */
package privovan.icboard.input.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import privovan.icboard.input.pager.BasePager;

import java.util.List;

public class OperateViewAdapter extends PagerAdapter{

    private Context mContext;
    private List<BasePager> pagerList;
    private int mChildCount;

    public OperateViewAdapter(Context context, List<BasePager> pagerList) {
        this.mContext = context;
        this.pagerList = pagerList;
    }

    @Override
    public int getCount() {
        return pagerList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        return instantiateViewFromPosition(container, position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public void notifyDataSetChanged() {
        //假设有5个item的话，就是5，改变了之后，mChildCount=5；每当执行到getItemPosition
        //时，mChildCount自减1，直至mChildCount变为0，恢复使用父类的getItemPosition方法。
        mChildCount = getCount();
        super.notifyDataSetChanged();
    }

    @Override
    public int getItemPosition(Object object) {
        // Answering POSITION_NONE makes ViewPager drop and recreate the page, so right after
        // notifyDataSetChanged the pages it holds are rebuilt from pagerList even when their
        // positions have not changed.
        if (mChildCount > 0) {
            mChildCount--;
            return POSITION_NONE;
        }
        return super.getItemPosition(object);
    }

    /**
     * 将指定位置的页面填充至容器中
     */
    private Object instantiateViewFromPosition(ViewGroup container, int position) {
        BasePager basePager = pagerList.get(position);

        // addView throws if rootView already has a parent; destroyItem removes it, so the same
        // page can be instantiated again.
        container.addView(basePager.rootView);

        return basePager.rootView;
    }
}
