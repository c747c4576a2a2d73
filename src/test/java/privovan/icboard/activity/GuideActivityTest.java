/*
 * Walks the setup guide through its two steps while the test sets the system's input method state.
 * First the keyboard is enabled through the shadow InputMethodManager, then it is made the default
 * through the secure setting. Each change is followed by a window-focus change that makes the
 * guide look again. tap sends one down and up to the activity to advance the guide. modelSize
 * counts the entries of a bundled Kryo model file, so the test can wait until the database load
 * has finished.
 */
package privovan.icboard.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.io.Input;

import experiment.entity.EnglishBigram;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import privovan.icboard.MainActivity;
import privovan.icboard.R;
import privovan.icboard.db.DBEnglishOperate;
import privovan.icboard.utils.PrefUtil;

@RunWith(RobolectricTestRunner.class)
public class GuideActivityTest {

    @Before
    public void freshDatabase() {
        // Clearing the singleton makes getInstance build a new helper for this test's context
        // instead of reusing one from an earlier test.
        ReflectionHelpers.setStaticField(DBEnglishOperate.class, "instance", null);
    }

    /** Job 1: enable the keyboard, make it default, the English model is loaded, home opens. */
    @Test
    public void guideEnablesThenDefaultsThenGoesHome() throws IOException {
        ActivityController<GuideActivity> controller = Robolectric.buildActivity(GuideActivity.class).setup();
        GuideActivity guide = controller.get();
        RelativeLayout content = guide.findViewById(R.id.rl_content);
        // The prompt is read from the first TextView found depth first under rl_content.
        assertEquals(guide.getString(R.string.text_tv_first_en), Ui.find(content, TextView.class).getText().toString());

        tap(guide); // opens the system's input method settings
        assertEquals(Settings.ACTION_INPUT_METHOD_SETTINGS, shadowOf(guide).getNextStartedActivity().getAction());

        // back from settings with ICboard enabled: now it asks to make it the default
        InputMethodManager imm = guide.getSystemService(InputMethodManager.class);
        // The enabled list holds only this package's NewInputService, which moves the guide to its
        // second prompt once focus returns.
        shadowOf(imm).setEnabledInputMethodInfoList(Collections.singletonList(new InputMethodInfo(
                guide.getPackageName(), "privovan.icboard.input.service.NewInputService", "ICboard", null)));
        // The return from settings is signalled by focus coming back, not by an activity result.
        controller.windowFocusChanged(true);
        assertEquals(guide.getString(R.string.text_tv_second_en), Ui.find(content, TextView.class).getText().toString());
        tap(guide); // the input method picker; no screen is started
        assertNull(shadowOf(guide).getNextStartedActivity());

        // The default id uses the short form package/.input.service.NewInputService for the same
        // service class.
        Settings.Secure.putString(guide.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD,
                guide.getPackageName() + "/.input.service.NewInputService");
        controller.windowFocusChanged(true);
        // The guide finishes on its own after this focus change; waitFor runs the looper until it
        // has.
        Ui.waitFor(guide::isFinishing);
        Intent home = shadowOf(guide).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        // write_english is set to true as part of going home.
        assertTrue(PrefUtil.getBoolean(guide, "write_english", false));

        // the English model ends up in the tables
        DBEnglishOperate db = DBEnglishOperate.getInstance(guide);
        long unigrams = modelSize(guide, "model/english_unigram.bin.data");
        long bigrams = modelSize(guide, "model/english_bigram.bin.data");
        // The model is loaded off the test thread, so both table totals are polled until they
        // match the counts from the files.
        Ui.waitFor(() -> db.getTotal("tb_english_unigram") == unigrams && db.getTotal("tb_english_bigram") == bigrams);
    }

    private static void tap(GuideActivity guide) {
        // A down at time 0 and an up at time 10, both at (100,100), make one short tap.
        guide.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
        guide.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 100, 100, 0));
    }

    /** Distinct entries of a bundled model file. */
    @SuppressWarnings("unchecked")
    private static long modelSize(GuideActivity guide, String asset) throws IOException {
        // try-with-resources closes the Kryo Input and with it the asset stream.
        try (Input in = new Input(guide.getAssets().open(asset))) {
            if (asset.contains("unigram")) {
                // The unigram file holds a HashMap, so its size already counts each word once.
                return new Kryo().readObject(in, HashMap.class).size();
            }
            List<EnglishBigram> list = new Kryo().readObject(in, ArrayList.class);
            // Bigrams come as a list that may repeat a pair; each pair is counted once by its "pre
            // next" string, so [a b, a b, a c] counts 2.
            return list.stream().map(b -> b.getPreWord() + " " + b.getNextWord()).distinct().count();
        }
    }
}
