/*
 * Inflates the skin layout and finds a button and a checkbox; tapping the button unchecks the box
 * and does nothing else.
 */
package privovan.icboard.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import privovan.icboard.R;

public class SkinFragment extends BaseFragment {

    private Button btn;
    private CheckBox cb;

    @Override
    public View initView(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.fragment_skin, null);
        btn = view.findViewById(R.id.btn_doSomething);
        cb = view.findViewById(R.id.cb);

        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unchecks the box whether or not it was checked.
                cb.setChecked(false);
            }
        });
        return view;
    }


}
