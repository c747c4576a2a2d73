/*
 * Shows saved gesture names in a three-column grid. initView sets up the RecyclerView and its
 * layout manager. initDate, run right after by BaseFragment, loads the library and attaches a
 * GestureAdapter holding the names and the library.
 */
package privovan.icboard.fragment;

import android.annotation.SuppressLint;
import android.gesture.GestureLibraries;
import android.gesture.GestureLibrary;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;

import privovan.icboard.R;
import privovan.icboard.adapter.GestureAdapter;
import privovan.icboard.utils.ConstantValus;

import java.util.Set;

/**
 * ValidFragment is suppressed because the library is passed through a constructor argument; the
 * system recreates the fragment through the no-argument one, which opens the same file.
 */
@SuppressLint("ValidFragment")
public class GestureQueryFragment extends BaseFragment {

    private RecyclerView rv_show_gesture;
    private GestureLibrary mGestureLibrary;

    public GestureQueryFragment() {
        this(GestureLibraries.fromFile(ConstantValus.GESTURE_PATH));
    }

    @SuppressLint("ValidFragment")
    public GestureQueryFragment(GestureLibrary gestureLibrary) {
        mGestureLibrary = gestureLibrary;
    }

    @Override
    public View initView(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.fragment_gesture_query, null);
        rv_show_gesture = view.findViewById(R.id.rv_show_gesture);
        // Three cells per row, so five gestures fill one row and two cells of the next.
        rv_show_gesture.setLayoutManager(new GridLayoutManager(mActivity, 3));
        return view;
    }

    @Override
    public void initDate() {
        //加载GestureLibrary后取出所有已有的手势名称，交给适配器以网格形式显示在RecyclerView中
        if (mGestureLibrary.load()) {
            // Reached only when load() succeeds; if it fails, the grid gets no adapter and stays
            // empty.
            Set<String> gestureNames = mGestureLibrary.getGestureEntries();
            GestureAdapter adapter = new GestureAdapter(mActivity, gestureNames, mGestureLibrary);
            rv_show_gesture.setAdapter(adapter);
        }
    }
}
