/*
 * Tests the gesture pad against the gesture library file at ConstantValus.GESTURE_PATH. Each test
 * saves strokes under names, opens the pad from the bar toggle, draws a slightly shifted copy of a
 * saved stroke on the overlay and waits for the matching name to be committed to the field. The
 * file is removed before and after every test, so gestures saved by one test never reach another.
 * The second test also shows that closing and reopening the pad picks up a gesture saved while it
 * was closed.
 */
package privovan.icboard.input.pages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.gesture.Gesture;
import android.gesture.GestureLibraries;
import android.gesture.GestureLibrary;
import android.gesture.GesturePoint;
import android.gesture.GestureStroke;
import android.os.Looper;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;

import privovan.icboard.MainActivity;
import privovan.icboard.R;
import privovan.icboard.input.ImeHarness;
import privovan.icboard.utils.ConstantValus;

/** Job 17: the gesture pad. */
@RunWith(RobolectricTestRunner.class)
public class GesturePadTest {
    /**
     * Corner points in overlay coordinates: Z is three straight segments and V two; Z2 and V2 move
     * each corner by at most 5 px.
     */
    private static final float[][] Z = {{20, 20}, {200, 20}, {20, 150}, {200, 150}};
    private static final float[][] V = {{20, 20}, {110, 180}, {200, 20}};
    // a hand never draws a saved gesture exactly again
    private static final float[][] Z2 = {{25, 20}, {195, 25}, {25, 145}, {200, 150}};
    private static final float[][] V2 = {{20, 25}, {115, 175}, {195, 20}};

    /**
     * The same method runs both before and after each test.
     */
    @Before
    @After
    public void noSavedGestures() {
        // the path is relative: the file and its (then empty) folders are in the working folder
        for (File f = new File(ConstantValus.GESTURE_PATH); f != null; f = f.getParentFile()) {
            // File.delete fails on a folder that is not empty and its result is ignored, so
            // walking up from the file removes the file and then only the folders this left empty;
            // the loop stops once getParentFile returns null at the top of the relative path.
            f.delete();
        }
    }

    /** Saves a gesture along the points under the name, as the gesture manager saves a drawing. */
    private static void save(String name, float[][] pts) {
        ArrayList<GesturePoint> points = new ArrayList<>();
        for (int i = 0; i < pts.length; i++) {
            // Timestamps rise by 100 ms per point (0, 100, 200, …), giving one stroke in drawing
            // order.
            points.add(new GesturePoint(pts[i][0], pts[i][1], i * 100));
        }
        Gesture gesture = new Gesture();
        gesture.addStroke(new GestureStroke(points));
        GestureLibrary library = GestureLibraries.fromFile(ConstantValus.GESTURE_PATH);
        // Loading first keeps the gestures saved earlier in the test, since save writes the whole
        // library back to the file.
        library.load();
        library.addGesture(name, gesture);
        assertTrue(library.save());
    }

    @Test
    public void aDrawnSavedGestureCommitsItsNameAndTheButtonOpensTheManager() {
        save("谢谢", Z);
        save("你好", V);
        ImeHarness h = new ImeHarness();
        Pages.tap(h, h.bar, R.id.cb_gesture);
        View overlay = h.container.findViewById(R.id.gesture_overlay);
        Pages.draw(overlay, Z2);
        h.waitFor(() -> !h.text().isEmpty()); // the name comes when the stroke has faded
        assertEquals("谢谢", h.text());
        Pages.draw(overlay, V2);
        // The first name has two characters, so a length above 2 means the second name has been
        // appended.
        h.waitFor(() -> h.text().length() > 2);
        assertEquals("谢谢你好", h.text());

        Pages.tap(h, h.container, R.id.btn_gesture_manage);
        Intent started = shadowOf(h.ime).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("gesture", started.getStringExtra("position"));
        // A start from the input method service, which is not an activity, needs this flag.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void anUnlikeGestureCommitsNothingAndAGestureSavedMeanwhileIsKnown() {
        save("谢谢", Z);
        ImeHarness h = new ImeHarness();
        Pages.tap(h, h.bar, R.id.cb_gesture);
        Pages.draw(h.container.findViewById(R.id.gesture_overlay), V2); // scores below 1
        // Runs a full second of main-looper time, so any delayed commit would already have
        // arrived.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // past the fade
        assertEquals("", h.text());
        save("你好", V); // saved in the manager while the pad is closed
        // Two taps close and reopen the pad, which has to reload the file to know the gesture just
        // saved.
        Pages.tap(h, h.bar, R.id.cb_gesture);
        Pages.tap(h, h.bar, R.id.cb_gesture);
        Pages.draw(h.container.findViewById(R.id.gesture_overlay), V2);
        h.waitFor(() -> !h.text().isEmpty());
        assertEquals("你好", h.text());
    }
}
