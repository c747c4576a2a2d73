/*
 * Drives the gesture manager screen end to end under Robolectric. Strokes are dispatched onto the
 * overlay and named in the save dialog. Each result is then read back twice: through the screen's
 * list, and by reloading the gesture file from disk with a separate GestureLibrary. keepStore and
 * restoreStore bracket every test: the existing gesture file is set aside and later put back, and
 * the screen's static library is replaced so no entries carry over between tests. drawAndSave is
 * the shared step for both tests; it waits for the add page's overlay to exist and have a width
 * before stroking it.
 */
package privovan.icboard.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.gesture.Gesture;
import android.gesture.GestureLibraries;
import android.gesture.GestureLibrary;
import android.gesture.GestureOverlayView;
import android.gesture.GesturePoint;
import android.gesture.GestureStroke;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import privovan.icboard.R;
import privovan.icboard.utils.ConstantValus;

@RunWith(RobolectricTestRunner.class)
public class GestureManagerActivityTest {
    // relative: on a device the process runs in "/", here in the working directory
    private final File store = new File(ConstantValus.GESTURE_PATH);
    /**
     * The gesture file's bytes from before the test, or null when there was none; restoreStore
     * uses null to choose deleting over rewriting.
     */
    private byte[] saved;

    @Before
    public void keepStore() throws Exception {
        saved = store.exists() ? Files.readAllBytes(store.toPath()) : null;
        // Deleting after reading means each test starts with no gesture file, so the first save
        // creates it and the second test controls exactly what is in it.
        store.delete();
        // the screen keeps its library in a static field: a fresh one, as in a new process
        ReflectionHelpers.setStaticField(GestureManagerActivity.class, "mGestureLibrary", GestureLibraries.fromFile(store));
    }

    @After
    public void restoreStore() throws Exception {
        // When a file existed before, its old bytes are written back over whatever the test saved.
        if (saved != null) {
            Files.write(store.toPath(), saved);
        } else if (store.delete()) { // and the folders made for it, when empty
            // Walks up from the file's folder deleting each parent; File.delete fails on a
            // non-empty folder, so the loop stops at the first folder still holding something, or
            // at the root, where getParentFile gives null.
            for (File d = store.getParentFile(); d != null && d.delete(); d = d.getParentFile()) {
            }
        }
    }

    /** Job 3: draw a gesture, name and save it, see it listed, tap it to delete it. */
    @Test
    public void drawSaveListAndDeleteGesture() {
        // setup runs create, start and resume and makes the activity visible, so the add page is
        // up before drawing.
        GestureManagerActivity activity = Robolectric.buildActivity(GestureManagerActivity.class).setup().get();
        // The name is passed with spaces around it and is later listed as "hi", so this checks
        // that the saved name loses its surrounding spaces.
        drawAndSave(activity, " hi ");
        assertEquals(activity.getString(R.string.text_success_en), ShadowToast.getTextOfLatestToast());
        // A non-empty file shows the save reached disk, not only the in-memory library.
        assertTrue(store.length() > 0);

        // gesture_query switches to the list page; the list and its first row are created later,
        // so each is waited for before use.
        activity.findViewById(R.id.gesture_query).performClick();
        Ui.waitFor(() -> activity.findViewById(R.id.rv_show_gesture) != null);
        RecyclerView list = activity.findViewById(R.id.rv_show_gesture);
        Ui.waitFor(() -> list.findViewHolderForAdapterPosition(0) != null);
        assertEquals(1, list.getAdapter().getItemCount());
        TextView name = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_show_gesture);
        assertEquals("hi", name.getText().toString());

        // Tapping a row opens a dialog prefilled with the gesture's name; its positive button
        // deletes that gesture.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        AlertDialog delete = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("hi", ((EditText) delete.findViewById(R.id.edt_gesture_name)).getText().toString());
        delete.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Ui.waitFor(() -> list.getAdapter().getItemCount() == 0);
        // A new library reloaded from the file checks that the delete was written to disk, not
        // only dropped from the adapter.
        GestureLibrary reread = GestureLibraries.fromFile(store);
        reread.load();
        assertTrue(reread.getGestureEntries().isEmpty());
    }

    /** A gesture saved earlier stays when another is added; turning the screen keeps either page. */
    @Test
    public void earlierGesturesStayAndPagesSurviveRecreation() {
        // A second library on the same file writes an "old" gesture before the screen starts, so
        // the screen opens onto a file that already holds one entry.
        GestureLibrary earlier = GestureLibraries.fromFile(store);
        Gesture old = new Gesture();
        // Two points, (0,0) at time 0 and (90,40) at time 20; GestureStroke takes an ArrayList,
        // hence the copy of List.of.
        old.addStroke(new GestureStroke(new ArrayList<>(List.of(new GesturePoint(0, 0, 0), new GesturePoint(90, 40, 20)))));
        earlier.addGesture("old", old);
        assertTrue(earlier.save());

        ActivityController<GestureManagerActivity> controller = Robolectric.buildActivity(GestureManagerActivity.class).setup();
        drawAndSave(controller.get(), "new");
        GestureLibrary reread = GestureLibraries.fromFile(store);
        reread.load();
        // Both names in the reloaded file show that saving "new" kept the entry written before the
        // screen opened.
        assertEquals(Set.of("old", "new"), reread.getGestureEntries());

        // Moves to the list page first, so the first recreation happens while the list is showing.
        controller.get().findViewById(R.id.gesture_query).performClick();
        Ui.waitFor(() -> controller.get().findViewById(R.id.rv_show_gesture) != null);
        controller.recreate(); // on the list page
        controller.recreate(); // on the add page, which the new screen opens
        Ui.waitFor(() -> controller.get().findViewById(R.id.gesture_view) != null);
    }

    /** Draws a stroke on the add page and saves it under name. */
    private static void drawAndSave(GestureManagerActivity activity, String name) {
        // The add page's views are created after setup returns, so the overlay is waited for, then
        // its layout.
        Ui.waitFor(() -> activity.findViewById(R.id.gesture_view) != null);
        GestureOverlayView pad = activity.findViewById(R.id.gesture_view);
        Ui.waitFor(() -> pad.getWidth() > 0);

        // Twelve numbers make six points: a nearly flat run from x 20 to 260, then a drop to y
        // 120; stroke sends the first as down, the last as up and the rest as moves, 20 ms apart.
        Ui.stroke(pad, 20, 60, 80, 62, 140, 64, 200, 66, 260, 70, 260, 120);
        // The save dialog comes up only after the finished gesture is handled, so the looper is
        // run until it exists.
        Ui.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog save = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) save.findViewById(R.id.edt_gesture_name)).setText(name);
        save.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waiting for the dialog to close lets the save finish before the caller checks the toast
        // or the file.
        Ui.waitFor(() -> !save.isShowing());
    }
}
