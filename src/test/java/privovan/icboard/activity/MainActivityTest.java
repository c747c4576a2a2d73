/*
 * Exercises the home screen against StubServer, whose version answer is newer than the app's. Both
 * tests wait for the version check to fill updateMsg before looking at the update badge. The
 * second test then posts to the screen's Handler directly, with message 512 carrying a JSON answer
 * and 1280 for a failed check, to see how each one sets the badge. assertOpens clicks one row and
 * returns the intent it started, so the rows are checked one at a time.
 */
package privovan.icboard.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Handler;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import privovan.icboard.MainActivity;
import privovan.icboard.R;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() {
        StubServer.ensureStarted();
        // granted, so AndPermission's start-up request answers at once
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
    }

    /** Job 2: the server's newer version shows the badge; each row opens its screen. */
    @Test
    public void homeShowsUpdateBadgeAndOpensEachScreen() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // updateMsg is filled when the version check's answer arrives from another thread; waitFor
        // runs the looper until it lands.
        Ui.waitFor(() -> ReflectionHelpers.getField(main, "updateMsg") != null);
        assertEquals(View.VISIBLE, main.findViewById(R.id.img_update).getVisibility());

        assertOpens(main, R.id.gesture_manager, GestureManagerActivity.class);
        assertOpens(main, R.id.download_group_layout, DownloadGroupActivity.class);
        Intent update = assertOpens(main, R.id.check_version_layout, UpdateActivity.class);
        // The extras handed to UpdateActivity: the installed versionName "1.0" and the raw answer
        // text, which names version "1.1".
        assertEquals("1.0", update.getStringExtra("versionName"));
        assertTrue(update.getStringExtra("updateMsg").contains("\"1.1\""));
        assertOpens(main, R.id.about_help_layout, AboutAndHelpActivity.class);
        assertOpens(main, R.id.ibt_show_introduction_view, LeaderIntroduceVideoActivity.class);

        // With position set to "gesture", the home screen passes straight on to
        // GestureManagerActivity when it opens.
        Intent fromKeyboard = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("position", "gesture");
        MainActivity opened = Robolectric.buildActivity(MainActivity.class, fromKeyboard).setup().get();
        assertEquals(GestureManagerActivity.class.getName(),
                shadowOf(opened).getNextStartedActivity().getComponent().getClassName());
    }

    /** The badge follows the version compare: same version or no answer hides it, bad JSON keeps it. */
    @Test
    public void badgeFollowsVersionCompare() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Ui.waitFor(() -> ReflectionHelpers.getField(main, "updateMsg") != null);
        Handler handler = ReflectionHelpers.getField(main, "mHandler");
        View badge = main.findViewById(R.id.img_update);

        // Version 1.0 equals the app's, so the badge hides; 2.0 is newer and shows it again.
        handler.obtainMessage(512, "{\"version\":\"1.0\",\"path\":\"a.apk\"}").sendToTarget();
        Ui.waitFor(() -> badge.getVisibility() == View.INVISIBLE);
        handler.obtainMessage(512, "{\"version\":\"2.0\",\"path\":\"a.apk\"}").sendToTarget();
        Ui.waitFor(() -> badge.getVisibility() == View.VISIBLE);
        // Unparseable text leaves the badge as the previous message set it, still visible.
        handler.obtainMessage(512, "not json").sendToTarget();
        Ui.waitFor(() -> true); // runs the message
        assertEquals(View.VISIBLE, badge.getVisibility());
        handler.sendEmptyMessage(1280); // the check failed
        Ui.waitFor(() -> badge.getVisibility() == View.INVISIBLE);
    }

    private static Intent assertOpens(MainActivity main, int row, Class<?> screen) {
        main.findViewById(row).performClick();
        // Returns and removes the intent of the activity the click started.
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(screen.getName(), started.getComponent().getClassName());
        return started;
    }
}
