/*
 * Lists the gestures saved in a GestureLibrary, one row per gesture name, each showing the first
 * gesture stored under that name as a red bitmap. The names are copied once into nameList, and
 * adapter positions index into it. Tapping a row opens a dialog with a preview and the name in a
 * read-only field. Confirming the dialog removes that gesture from the library, saves the library,
 * drops the name from the list and refreshes the whole list.
 */
package privovan.icboard.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.gesture.Gesture;
import android.gesture.GestureLibrary;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import privovan.icboard.R;
import privovan.icboard.utils.ConstantValus;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class GestureAdapter extends RecyclerView.Adapter<GestureAdapter.MyView> {
    private GestureLibrary mGestureLibrary;
    /**
     * Copy of the name set, in the set's iteration order. It changes only when a gesture is
     * deleted in the dialog.
     */
    private List<String> nameList = new ArrayList<>();
    private Activity mActivity;
    public GestureAdapter(Activity mActivity, Set<String> nameSet, GestureLibrary mGestureLibrary){
        nameList.addAll(nameSet);
        this.mGestureLibrary = mGestureLibrary;
        this.mActivity = mActivity;
    }

    public GestureAdapter.MyView onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyView(View.inflate(mActivity, R.layout.item_gesture,null));
    }

    @Override
    public void onBindViewHolder(MyView holder, int position) {
        holder.onBind(position);
    }

    @Override
    public int getItemCount() {
        return nameList.size();
    }

    public class MyView extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView iv_showGesture;
        private TextView tv_showGesture;
        public MyView(View view) {
            super(view);
            iv_showGesture = view.findViewById(R.id.iv_show_gesture);
            tv_showGesture = view.findViewById(R.id.tv_show_gesture);
            view.setOnClickListener(this);
        }
        public void onBind(int this_position){
            String name = nameList.get(this_position);
            ArrayList<Gesture> gestures = mGestureLibrary.getGestures(name);
            // Every name must have at least one gesture in the library, because get(0) is read.
            // The bitmap is 250 by 250 pixels, drawn in red with an inset of 10.
            Bitmap bm = gestures.get(0).toBitmap(250, 250, 10, Color.RED);
            iv_showGesture.setImageBitmap(bm);
            tv_showGesture.setText(name);
        }

        @Override
        public void onClick(View view) {
            // The position is read when the row is tapped, so a recycled holder opens the dialog
            // for the name it currently shows.
            final int thisPosition = getAdapterPosition();
            final String name = nameList.get(thisPosition);
            final Gesture gesture = mGestureLibrary.getGestures(name).get(0);
            View dialogView = View.inflate(mActivity, R.layout.dialog_gesture_save, null);
            ImageView img_gesture = dialogView.findViewById(R.id.img_gesture);
            EditText edt_gesture_name = dialogView.findViewById(R.id.edt_gesture_name);
            edt_gesture_name.setText(name);
            // Making the field unfocusable lets the dialog show the name without allowing it to be
            // edited.
            edt_gesture_name.setFocusable(false);
            img_gesture.setImageBitmap(gesture.toBitmap(128, 128, 10, Color.RED));
            new AlertDialog.Builder(mActivity).setView(dialogView)
                    .setTitle(ConstantValus.SYSTEM_LANGUAGE.equals("zh")?R.string.text_delete_gesture_zh:R.string.text_delete_gesture_en)
                    .setPositiveButton(ConstantValus.SYSTEM_LANGUAGE.equals("zh")?R.string.text_delete_zh:R.string.text_delete_en, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Only the Gesture object that was previewed is removed. save then
                            // writes the library to its storage.
                            mGestureLibrary.removeGesture(name, gesture);
                            mGestureLibrary.save();
                            // The position is read again when the dialog is confirmed, so the name
                            // removed is the one at this row's current place.
                            nameList.remove(MyView.this.getAdapterPosition());
                            GestureAdapter.this.notifyDataSetChanged();
                        }
                    }).setNegativeButton(ConstantValus.SYSTEM_LANGUAGE.equals("zh")?R.string.text_cancel_zh:R.string.text_cancel_en, null)
                    .show();
        }
    }

}
