/*
 * Drives the update screen with the extras the home screen passes: updateMsg (the server's JSON
 * answer, or null) and versionName. StubServer serves the APKs from stubs/server/data/upload/apk.
 * The download test follows the file through the progress dialog into the app's files folder and
 * compares it byte for byte with the served one. It then goes through the unknown-sources settings
 * round trip to the installer intent. The other tests cover being on the latest version, getting
 * no answer, and an APK the server does not have; open builds each screen from the two extras.
 */
package privovan.icboard.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.provider.Settings;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import privovan.icboard.R;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class UpdateActivityTest {

    @Before
    public void setUp() {
        StubServer.ensureStarted();
    }

    /** Job 5: the newer version downloads with a progress dialog and goes to the installer. */
    @Test
    public void downloadsNewVersionAndInstallsIt() throws Exception {
        UpdateActivity update = open("{\"version\":\"1.1\",\"path\":\"icboard-1.1.apk\"}", "1.0");
        TextView newVersion = update.findViewById(R.id.tv_new_version);
        // The installed version is shown with a "V " prefix; the offered one is shown bare, in
        // red, while it is newer.
        assertEquals("V 1.0", ((TextView) update.findViewById(R.id.tv_ime_version)).getText().toString());
        assertEquals("1.1", newVersion.getText().toString());
        assertEquals(Color.RED, newVersion.getCurrentTextColor());

        // rl_update starts the download; the progress dialog only appears once it begins, so it is
        // waited for, then waited on to close.
        update.findViewById(R.id.rl_update).performClick();
        Ui.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog progress = ShadowDialog.getLatestDialog();
        Ui.waitFor(() -> !progress.isShowing());
        // The loading text ends at "100", showing progress reached the end before the dialog
        // closed.
        assertEquals("100", ((TextView) progress.findViewById(R.id.tv_loading_text)).getText().toString());
        // The APK is saved under getFilesDir with the file name taken from path.
        File apk = new File(update.getFilesDir(), "icboard-1.1.apk");
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/data/upload/apk/icboard-1.1.apk")), Files.readAllBytes(apk.toPath()));

        // installs from unknown sources are off: the settings screen first, then the installer
        Intent settings = shadowOf(update).getNextStartedActivityForResult().intent;
        // The screen asks for the unknown-sources settings with startActivityForResult rather than
        // opening the installer.
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, settings.getAction());
        shadowOf(update).receiveResult(settings, Activity.RESULT_CANCELED, null); // back, not granted
        assertNull(shadowOf(update).getNextStartedActivityForResult()); // stays here, no second settings screen
        // Granting install permission before the OK result lets the screen go on to the installer.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setCanRequestPackageInstalls(true);
        shadowOf(update).receiveResult(settings, Activity.RESULT_OK, null);
        Intent install = shadowOf(update).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The data URI combines the privovan.icboard.fileprovider authority, an apk path segment
        // and the file name.
        assertEquals("content://privovan.icboard.fileprovider/apk/icboard-1.1.apk", install.getData().toString());
    }

    /** Same version, or no answer from the server: "latest", and tapping downloads nothing. */
    @Test
    public void latestVersionOffersNoDownload() {
        // Two cases: versions 1.0 and 1.0, and both extras null, as when the server gave no
        // answer.
        for (UpdateActivity update : new UpdateActivity[]{
                open("{\"version\":\"1.0\",\"path\":\"icboard-1.0.apk\"}", "1.0"), open(null, null)}) {
            TextView newVersion = update.findViewById(R.id.tv_new_version);
            assertEquals("You are using the latest version", newVersion.getText().toString());
            update.findViewById(R.id.rl_update).performClick();
            // Tapping repeats the same text as a toast, and no dialog is created.
            assertEquals("You are using the latest version", ShadowToast.getTextOfLatestToast());
            assertNull(ShadowDialog.getLatestDialog());
        }
    }

    /** The APK is missing on the server: the error is shown and the dialog closes. */
    @Test
    public void failedDownloadShowsError() {
        // 1.2 is newer than 1.0, so a download is tried, but missing.apk is not on the server.
        UpdateActivity update = open("{\"version\":\"1.2\",\"path\":\"missing.apk\"}", "1.0");
        update.findViewById(R.id.rl_update).performClick();
        Ui.waitFor(() -> "Update failed".equals(ShadowToast.getTextOfLatestToast()));
        // The dialog was shown and is now closed, and no installer was started.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(update).getNextStartedActivity());
    }

    private static UpdateActivity open(String updateMsg, String versionName) {
        // putExtra with a null string still stores the key, with null as its value.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UpdateActivity.class)
                .putExtra("updateMsg", updateMsg).putExtra("versionName", versionName);
        return Robolectric.buildActivity(UpdateActivity.class, intent).setup().get();
    }
}
