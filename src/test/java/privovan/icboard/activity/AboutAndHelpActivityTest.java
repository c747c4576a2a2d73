/*
 * Robolectric tests of the help screens: about-us and feedback reached from AboutAndHelpActivity,
 * the feedback form's checks on text and e-mail, and its handling of an HTTP error on upload.
 * Robolectric records started intents instead of launching them, so each next activity is built by
 * hand from the intent the click recorded. The gallery pick is completed by registering a content
 * provider under the media authority and feeding the pick result back. The upload error comes from
 * routing HTTP through a local proxy, set as the default ProxySelector, that answers 502.
 */
package privovan.icboard.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.List;

import privovan.icboard.R;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class AboutAndHelpActivityTest {

    /**
     * Every test gets the server started before it builds any activity.
     */
    @Before
    public void setUp() {
        StubServer.ensureStarted();
    }

    /** Job 6: about us, then feedback with a screenshot from the gallery, uploaded, thanked, closed. */
    @Test
    public void aboutUsAndFeedbackWithScreenshot() throws Exception {
        AboutAndHelpActivity help = Robolectric.buildActivity(AboutAndHelpActivity.class).setup().get();
        help.findViewById(R.id.layout_about_help_about).performClick();
        // getNextStartedActivity returns the intent the click recorded; building from it keeps
        // whatever extras the help screen put in.
        AboutUsActivity about = Robolectric.buildActivity(AboutUsActivity.class, shadowOf(help).getNextStartedActivity()).setup().get();
        assertEquals(about.getString(R.string.about_us_connect_us_en),
                ((TextView) about.findViewById(R.id.tv_about_us_connect)).getText().toString());
        // The first ImageButton found under the decor view is used as the back button, and its
        // click must finish the activity.
        Ui.find(about.getWindow().getDecorView(), ImageButton.class).performClick(); // back
        assertTrue(about.isFinishing());

        help.findViewById(R.id.layout_about_help_feedback).performClick();
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class, shadowOf(help).getNextStartedActivity()).setup().get();

        // pick a screenshot from the gallery
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // With storage permission already granted, the add button is expected to start an
        // ACTION_PICK for a result, which is read back from the shadow.
        feedback.findViewById(R.id.ibt_feedback_add).performClick();
        Intent pick = shadowOf(feedback).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // A real 20x30 PNG in the cache dir backs the picked uri, so the activity can load the
        // file that the provider's _data column points to.
        File shot = new File(feedback.getCacheDir(), "shot.png");
        try (FileOutputStream out = new FileOutputStream(shot)) {
            Bitmap.createBitmap(20, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Uri picked = Uri.parse("content://media/external/images/media/7");
        // Gallery registered under the media authority answers the activity's query on the picked
        // uri with the file's path.
        ShadowContentResolver.registerProviderInternal("media", new Gallery(picked, shot.getPath()));
        shadowOf(feedback).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        ViewGroup images = feedback.findViewById(R.id.layout_feedback_image_container);
        // One picked image: its ImageView is inserted before the add button, which stays last,
        // giving two children.
        assertEquals(2, images.getChildCount());
        assertTrue(images.getChildAt(0) instanceof ImageView && images.getChildAt(1).getId() == R.id.ibt_feedback_add);

        ((EditText) feedback.findViewById(R.id.edt_feedback_info)).setText("The keyboard is great");
        ((EditText) feedback.findViewById(R.id.edt_feedback_email)).setText("user.name@my-mail.online"); // a hyphen and a long ending are fine
        feedback.findViewById(R.id.btn_feedback_submit).performClick();
        // A progress dialog shows during the upload; the activity finishing is taken as the sign
        // that the upload succeeded.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        Ui.waitFor(feedback::isFinishing);
        assertEquals("We have received your feedback, thank you!", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /** Feedback is refused without text and with a malformed e-mail address; nothing is sent. */
    @Test
    public void feedbackChecksTextAndEmail() {
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        EditText info = feedback.findViewById(R.id.edt_feedback_info);
        EditText email = feedback.findViewById(R.id.edt_feedback_email);
        // Each row holds the feedback text, the e-mail and the expected toast; the e-mail doubles
        // as the assertion message, so a failing row names itself. The rows cover empty text, an
        // empty address, no dot in the domain, a space and a one-letter ending.
        String[][] cases = {
                {"", "user@example.com", "Please write your feedback."},
                {"text", "", "The e-mail address is incorrect"},
                {"text", "user@example", "The e-mail address is incorrect"},
                {"text", "user example@mail.com", "The e-mail address is incorrect"},
                {"text", "user@mail.c", "The e-mail address is incorrect"},
        };
        for (String[] c : cases) {
            info.setText(c[0]);
            email.setText(c[1]);
            feedback.findViewById(R.id.btn_feedback_submit).performClick();
            assertEquals(c[1], c[2], ShadowToast.getTextOfLatestToast());
        }
        // No dialog ever appeared, so no row started an upload.
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(feedback.isFinishing());
    }

    /** The server answers the upload with an HTTP error (here from a gateway): "try again", the form stays. */
    @Test
    public void feedbackServerErrorIsShown() throws Exception {
        // Port 0 lets the system pick a free port; the handler answers every path with 502 and no
        // body, which is what length -1 means.
        HttpServer gateway = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        gateway.createContext("/", ex -> {
            ex.sendResponseHeaders(502, -1);
            ex.close();
        });
        gateway.start();
        ProxySelector system = ProxySelector.getDefault();
        // OkHttp asks the default ProxySelector when its client has no proxy set, so the app's
        // requests go to the gateway, which answers as a failing upstream would.
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                return List.of(new Proxy(Proxy.Type.HTTP, gateway.getAddress()));
            }

            @Override
            public void connectFailed(URI uri, SocketAddress sa, IOException e) {
            }
        });
        try {
            FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
            ((EditText) feedback.findViewById(R.id.edt_feedback_info)).setText("text");
            ((EditText) feedback.findViewById(R.id.edt_feedback_email)).setText("user@example.com");
            feedback.findViewById(R.id.btn_feedback_submit).performClick();
            // The dialog closing marks the end of the upload attempt; the error toast and the form
            // still being open are checked after it.
            Ui.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
            assertEquals("Please try again later", ShadowToast.getTextOfLatestToast());
            assertFalse(feedback.isFinishing());
        } finally {
            // Restored in finally, so a failed assertion does not leave later tests sending
            // through a stopped server.
            ProxySelector.setDefault(system);
            gateway.stop(0);
        }
    }

    /** The gallery: one picked image, its file path in the _data column. */
    private static class Gallery extends ContentProvider {
        private final Uri uri;
        private final String path;

        Gallery(Uri uri, String path) {
            this.uri = uri;
            this.path = path;
        }

        @Override
        public Cursor query(Uri u, String[] projection, String selection, String[] args, String order) {
            // Only the uri given at construction gets a row; any other uri gets an empty cursor
            // with the same single column.
            MatrixCursor c = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            if (uri.equals(u)) {
                c.addRow(new Object[]{path});
            }
            return c;
        }

        @Override
        public boolean onCreate() {
            // Returning true reports that the provider loaded.
            return true;
        }

        @Override
        public String getType(Uri u) {
            return "image/png";
        }

        @Override
        public Uri insert(Uri u, ContentValues v) {
            return null;
        }

        @Override
        public int delete(Uri u, String s, String[] a) {
            return 0;
        }

        @Override
        public int update(Uri u, ContentValues v, String s, String[] a) {
            return 0;
        }
    }
}
