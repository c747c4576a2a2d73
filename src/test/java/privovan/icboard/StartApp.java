/*
 * Renders the app's two main screens and prints what each shows. start builds the activity that
 * the package's launch intent names, then ImeHarness types into a text field. show measures and
 * lays out a decor view at the screen's pixel size, draws it into a bitmap and writes that as a
 * PNG. collect walks the visible tree and gathers its texts. StubServer.ensureStarted runs before
 * any screen is built.
 */
package privovan.icboard;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import privovan.icboard.input.ImeHarness;
import stubserver.StubServer;

/**
 * Starts the app as a user opens it (README, "Start it"): the launcher activity, then the input
 * method under a text field with "nihao" typed, against the stand-in server. Leaves a screenshot
 * of each in target/screenshots and prints the visible texts. Not part of the test suite.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        StubServer.ensureStarted();
        // The launcher activity is taken from the manifest's launch intent, so the run follows
        // whichever activity the app declares as its entry.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        @SuppressWarnings("unchecked")
        Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        show("launcher", activity.getWindow().getDecorView());

        ImeHarness ime = new ImeHarness();
        ime.type("nihao");
        show("keyboard", ime.activity.getWindow().getDecorView());
        System.out.println("field: " + ime.text() + "  candidates: " + ime.candidates());
    }

    private static void show(String name, View root) throws Exception {
        int w = root.getResources().getDisplayMetrics().widthPixels;
        int h = root.getResources().getDisplayMetrics().heightPixels;
        // A view drawn outside a real window has no size yet, so it is measured and laid out at
        // exactly the screen size before drawing.
        root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, w, h);
        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bmp));
        File out = new File("target/screenshots/" + name + ".png");
        // Creates target/screenshots on the first run; the path is relative to the test run's
        // working directory.
        out.getParentFile().mkdirs();
        try (FileOutputStream fos = new FileOutputStream(out)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
        }
        StringBuilder texts = new StringBuilder();
        collect(root, texts);
        System.out.println(name + " (" + out + "):" + texts);
    }

    private static void collect(View v, StringBuilder texts) {
        // A hidden group skips its whole subtree, so only text a user could see is printed; empty
        // TextViews are left out as well.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            texts.append(" [").append(((TextView) v).getText()).append(']');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), texts);
            }
        }
    }
}
