package privovan.icboard.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.gesture.GestureLibraries;
import android.gesture.GestureLibrary;
import android.gesture.GestureOverlayView;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import privovan.icboard.R;
import privovan.icboard.utils.ConstantValus;

@RunWith(RobolectricTestRunner.class)
public class GestureManagerActivityTest {
    // relative: on a device the process runs in "/", here in the working directory
    private final File store = new File(ConstantValus.GESTURE_PATH);
    private byte[] saved;

    @Before
    public void keepStore() throws Exception {
        saved = store.exists() ? Files.readAllBytes(store.toPath()) : null;
        store.delete();
    }

    @After
    public void restoreStore() throws Exception {
        if (saved != null) {
            Files.write(store.toPath(), saved);
        } else if (store.delete()) { // and the folders made for it, when empty
            for (File d = store.getParentFile(); d != null && d.delete(); d = d.getParentFile()) {
            }
        }
    }

    /** Job 3: draw a gesture, name and save it, see it listed, tap it to delete it. */
    @Test
    public void drawSaveListAndDeleteGesture() {
        GestureManagerActivity activity = Robolectric.buildActivity(GestureManagerActivity.class).setup().get();
        Ui.waitFor(() -> activity.findViewById(R.id.gesture_view) != null);
        GestureOverlayView pad = activity.findViewById(R.id.gesture_view);
        Ui.waitFor(() -> pad.getWidth() > 0);

        Ui.stroke(pad, 20, 60, 80, 62, 140, 64, 200, 66, 260, 70, 260, 120);
        Ui.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog save = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) save.findViewById(R.id.edt_gesture_name)).setText(" hi ");
        save.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Ui.waitFor(() -> !save.isShowing());
        assertEquals(activity.getString(R.string.text_success_en), ShadowToast.getTextOfLatestToast());
        assertTrue(store.length() > 0);

        activity.findViewById(R.id.gesture_query).performClick();
        Ui.waitFor(() -> activity.findViewById(R.id.rv_show_gesture) != null);
        RecyclerView list = activity.findViewById(R.id.rv_show_gesture);
        Ui.waitFor(() -> list.findViewHolderForAdapterPosition(0) != null);
        assertEquals(1, list.getAdapter().getItemCount());
        TextView name = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_show_gesture);
        assertEquals("hi", name.getText().toString());

        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        AlertDialog delete = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("hi", ((EditText) delete.findViewById(R.id.edt_gesture_name)).getText().toString());
        delete.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Ui.waitFor(() -> list.getAdapter().getItemCount() == 0);
        GestureLibrary reread = GestureLibraries.fromFile(store);
        reread.load();
        assertTrue(reread.getGestureEntries().isEmpty());
    }
}
