/*
 * Draws gestures on an overlay and stores each one under a name the user types. initView wires the
 * overlay to this fragment as its listener. Each finished gesture opens a dialog with a preview
 * bitmap and a name field, and OK adds the gesture to the library and writes the library back.
 * Labels use zh or en string resources depending on ConstantValus.SYSTEM_LANGUAGE.
 */
package privovan.icboard.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.gesture.Gesture;
import android.gesture.GestureLibraries;
import android.gesture.GestureLibrary;
import android.gesture.GestureOverlayView;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import privovan.icboard.R;
import privovan.icboard.utils.ConstantValus;

/**
 * Lets the user draw a gesture and save it under a typed name into the GestureLibrary passed to
 * the constructor (the gesture file when the system recreates the fragment).
 */
public class GestureAddFragment extends BaseFragment implements GestureOverlayView.OnGesturePerformedListener {

    private GestureOverlayView mGestureView;
    private GestureLibrary mGestureLibrary;

    /**
     * Delegates to the library constructor, passing a library built from
     * ConstantValus.GESTURE_PATH.
     */
    public GestureAddFragment() {
        this(GestureLibraries.fromFile(ConstantValus.GESTURE_PATH));
    }

    public GestureAddFragment(GestureLibrary gestureLibrary) {
        mGestureLibrary = gestureLibrary;
    }

    @Override
    public View initView(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.fragment_gesture_add, null);
        mGestureView = view.findViewById(R.id.gesture_view);
        initGestureView();
        return view;
    }

    /**
     * 初始化手势添加View
     */
    private void initGestureView() {
        // The width and red colour apply to strokes drawn on the overlay; the dialog preview also
        // draws in red.
        mGestureView.setGestureStrokeWidth(4);
        mGestureView.setGestureColor(Color.RED);
        mGestureView.addOnGesturePerformedListener(this);
    }

    @Override
    public void onGesturePerformed(GestureOverlayView overlay, final Gesture gesture) {
        // 每当用户在手势区域内完成一次手势后，会触发该方法。
        // 调用GestureLibrary的addGesture()方法添加手势
        // 需要一个EditText，以便让用户输入手势的名称
        // 还有一个ImageView来显示手势
        // 所以新建一个Dialog
        final View dialogView = View.inflate(mActivity, R.layout.dialog_gesture_save, null);
        final ImageView imageView = dialogView.findViewById(R.id.img_gesture);
        // Any value other than exactly "zh" gets the English label; equals is called on
        // SYSTEM_LANGUAGE, so it has to be non-null here.
        if (ConstantValus.SYSTEM_LANGUAGE.equals("zh")) {
            ((TextView)dialogView.findViewById(R.id.tv_gesture_name)).setText(R.string.text_gesture_name_zh);
        } else {
            ((TextView)dialogView.findViewById(R.id.tv_gesture_name)).setText(R.string.text_gesture_name_en);
        }
        final EditText edt = dialogView.findViewById(R.id.edt_gesture_name);

        // 把所画的手势设置到dialog的ImageView中
        imageView.setImageBitmap(gesture.toBitmap(128, 128, 10, Color.RED));

        // OK saves the gesture; Cancel has no listener, so it only closes the dialog.
        new AlertDialog.Builder(mActivity)
                .setView(dialogView)
                .setPositiveButton(ConstantValus.SYSTEM_LANGUAGE.equals("zh") ? R.string.text_ok_zh : R.string.text_ok_en, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // the gestures already in the file first, as save() writes them all
                        mGestureLibrary.load();
                        // The name is trimmed and passed on with no check for empty or already
                        // used names.
                        mGestureLibrary.addGesture(edt.getText().toString().trim(), gesture);
                        // The toast shows only when save() returns true; a failed save gives no
                        // message.
                        if (mGestureLibrary.save()) {
                            Toast.makeText(mActivity, ConstantValus.SYSTEM_LANGUAGE.equals("zh") ? R.string.text_success_zh : R.string.text_success_en, Toast.LENGTH_SHORT).show();
                        }
                    }
                })
                .setNegativeButton(ConstantValus.SYSTEM_LANGUAGE.equals("zh") ? R.string.text_cancel_zh : R.string.text_cancel_en, null)
                .show();
    }
}
