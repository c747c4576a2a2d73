package privovan.icboard.input.pager;

import android.content.Context;
import android.content.Intent;
import android.gesture.Gesture;
import android.gesture.GestureLibraries;
import android.gesture.GestureLibrary;
import android.gesture.GestureOverlayView;
import android.gesture.Prediction;
import android.view.View;

import privovan.icboard.MainActivity;
import privovan.icboard.R;
import privovan.icboard.input.view.SoftKeyBoardContainer;
import privovan.icboard.utils.ConstantValus;

import java.util.List;

/**
 * Gesture pad: a drawn gesture is matched against the gestures saved by the gesture manager and
 * the best match's name is handed to the callback.
 */
public class GesturePager extends BasePager implements GestureOverlayView.OnGesturePerformedListener {

    public interface GestureCallBack {
        void onGesture(String name);
    }

    private GestureCallBack mCallBack;
    private GestureOverlayView gesture_overlay;
    private GestureLibrary mGestureLibrary;

    public GesturePager(Context context, SoftKeyBoardContainer mKeyContainer, GestureCallBack callBack) {
        super(context, mKeyContainer);
        mCallBack = callBack;
    }

    @Override
    public View initView() {
        View view = View.inflate(mContext, R.layout.pager_gesture, null);
        gesture_overlay = view.findViewById(R.id.gesture_overlay);
        gesture_overlay.addOnGesturePerformedListener(this);
        view.findViewById(R.id.btn_gesture_manage).setOnClickListener(v -> {
            Intent intent = new Intent(mContext, MainActivity.class);
            intent.putExtra("position", "gesture");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);
        });
        return view;
    }

    @Override
    public void initDate() {
        // Loaded on every show, so gestures saved in the manager meanwhile are known.
        mGestureLibrary = GestureLibraries.fromFile(ConstantValus.GESTURE_PATH);
        mGestureLibrary.load();
    }

    @Override
    public void onGesturePerformed(GestureOverlayView overlay, Gesture gesture) {
        List<Prediction> predictions = mGestureLibrary.recognize(gesture);
        // Predictions come sorted by score, best first.
        if (!predictions.isEmpty() && predictions.get(0).score > 1.0) {
            mCallBack.onGesture(predictions.get(0).name);
        }
    }

    @Override
    public void exit() {
        gesture_overlay.clear(false);
    }
}
