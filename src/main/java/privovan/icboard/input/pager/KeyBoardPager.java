/*
 * Inflates the keyboard page and gives access to its keyboard view and its loading bar.
 */
package privovan.icboard.input.pager;

import android.content.Context;
import android.view.View;
import android.widget.ProgressBar;

import privovan.icboard.R;
import privovan.icboard.input.view.SoftKeyBoardContainer;
import privovan.icboard.input.view.SoftKeyBoardView;

/**
 * Page 0 of the container: the keyboard, with a loading bar until the engine has loaded.
 */
public class KeyBoardPager extends BasePager {

    /**
     * These fields are set by initView while the BasePager constructor runs. An initializer here
     * would run afterwards and reset them to null.
     */
    private SoftKeyBoardView keyboardView;
    private ProgressBar pb_keyboard_load;

    public KeyBoardPager(Context context, SoftKeyBoardContainer mKeyContainer) {
        super(context, mKeyContainer);
    }

    @Override
    public View initView() {
        View view = View.inflate(mContext, R.layout.pager_keyboard, null);
        keyboardView = view.findViewById(R.id.keyboard_view);
        pb_keyboard_load = view.findViewById(R.id.pb_keyboard_load);
        return view;
    }

    @Override
    public void hidePb() {
        // GONE takes the bar out of the layout, not merely out of sight.
        pb_keyboard_load.setVisibility(View.GONE);
    }

    @Override
    public View getKeyBoardView() {
        // NewInputService casts this view to SoftKeyBoardView, so the layout's keyboard_view must
        // be that type.
        return keyboardView;
    }
}
