/*
 * Base for the app's fragments. onCreate stores the hosting activity in mActivity before any view
 * exists, so subclasses can use it while building views. onCreateView then asks the subclass for
 * its root view through initView and runs the initDate hook afterwards, so initDate can use the
 * views that initView found.
 */
package privovan.icboard.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class BaseFragment extends Fragment {
    public Activity mActivity;
    private View mRootView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        mRootView = initView(inflater);
        initDate();
        return mRootView;
    }

    public abstract View initView(LayoutInflater inflater);

    public void initDate() {
    }

    public View getmRootView() {
        return mRootView;
    }
}
