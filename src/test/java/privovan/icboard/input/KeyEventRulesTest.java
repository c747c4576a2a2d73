package privovan.icboard.input;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;

import privovan.icboard.R;
import privovan.icboard.db.DBEnglishOperate;

/** The rules the key events keep while typing. */
@RunWith(RobolectricTestRunner.class)
public class KeyEventRulesTest {

    @Test
    public void pinyinDeleteEditsTheLettersThenTheText() {
        ImeHarness h = new ImeHarness();
        h.type("nihao");
        h.tapKey(-5);
        assertEquals("niha", h.text());
        assertEquals("你", h.candidates().get(1));
        for (int i = 0; i < 4; i++) {
            h.tapKey(-5);
        }
        assertEquals("", h.text());
        assertFalse(h.candidatesShown());
        h.type("nihao ");
        h.tapKey(-5);
        assertEquals("你", h.text());
    }

    @Test
    public void pinyinEnterCommitsTheLettersThenBreaksTheLine() {
        ImeHarness h = new ImeHarness();
        h.type("nihao");
        h.tapKey(10);
        assertEquals("nihao", h.text());
        assertFalse(h.candidatesShown());
        h.tapKey(10);
        assertEquals("nihao\n", h.text());
    }

    /** The server's answer for a word already ended offers nothing. */
    @Test
    public void webWordComesOnlyForTheWordBeingTyped() {
        ImeHarness h = new ImeHarness();
        h.type("nihao ");
        h.awaitNetUtil();
        assertTrue(h.latestPopup() == null || !h.latestPopup().isShowing());
        assertEquals("你好", h.text());
    }

    /** Leaving the pinyin keyboard mid-word drops the letters; the next kind of candidates works. */
    @Test
    public void switchingKeyboardsEndsThePinyinWord() throws Exception {
        ImeHarness h = new ImeHarness();
        h.loadEnglishModel();
        h.type("nihao");
        h.tapKey(-1024);
        assertEquals("", h.text());
        assertFalse(h.candidatesShown());
        h.type("th");
        h.tapCandidate(h.candidates().indexOf("the"));
        assertEquals("The", h.text());
    }

    /** The end of input closes the word and the open label; the engine starts afresh. */
    @Test
    public void finishingInputClosesTheWord() {
        ImeHarness h = new ImeHarness();
        Drawable.ConstantState closed = h.key(-1033).icon.getConstantState();
        h.type("shi");
        h.tapKey(-1033);
        h.ime.onFinishInput();
        assertEquals("", h.text());
        assertEquals(closed, h.key(-1033).icon.getConstantState());
        h.type("ni");
        assertEquals("你", h.candidates().get(0));
    }

    @Test
    public void englishDeleteReopensTheLastWord() throws Exception {
        ImeHarness h = new ImeHarness();
        h.loadEnglishModel();
        h.tapKey(-1024);
        h.type("hello "); // the field's start: a capital
        h.tapKey(-5);
        assertEquals("Hello", h.text());
        assertFalse(h.candidatesShown());
        h.tapKey(-5);
        assertEquals("Hell", h.text());
        assertTrue(h.candidatesShown());
        h.tapCandidate(h.candidates().indexOf("Hello"));
        assertEquals("Hello", h.text());
    }

    /** A next word picked in a field emptied meanwhile starts the field, so it takes a capital. */
    @Test
    public void aPredictionPickedInAnEmptiedFieldStartsIt() throws Exception {
        ImeHarness h = new ImeHarness();
        h.loadEnglishModel();
        h.tapKey(-1024);
        h.type("th");
        h.tapCandidate(h.candidates().indexOf("the"));
        h.edit.setText("");
        h.tapCandidate(h.candidates().indexOf("first"));
        assertEquals("First", h.text());
    }

    /** A committed word is counted, so it is suggested from then on. */
    @Test
    public void englishWordsAreLearntOnCommit() throws Exception {
        ImeHarness h = new ImeHarness();
        h.loadEnglishModel();
        h.tapKey(-1024);
        h.type("zq");
        assertEquals(Collections.singletonList("zq"), h.candidates());
        h.type("x ");
        DBEnglishOperate db = DBEnglishOperate.getInstance(h.ime);
        h.waitFor(() -> db.findEnglishWordUnigram("zq").contains("zqx"));
        h.type("zq");
        assertEquals(Arrays.asList("zq", "zqx"), h.candidates());

        // a pair is learnt from the word before, not from the last letter: it-was (25) passes it-is (40)
        h.tapKey(10);
        for (int i = 0; i < 2; i++) {
            h.type(" it wa");
            h.tapCandidate(h.candidates().indexOf("was"));
        }
        h.waitFor(() -> db.findEnglishWordBigram("it").get(0).equals("was"));
    }

    @Test
    public void translateWithoutNetworkOnlyToasts() {
        ImeHarness h = new ImeHarness();
        h.tapKey(-1030);
        ConnectivityManager cm = (ConnectivityManager) h.ime.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        h.type("h");
        assertEquals("Network unavailable", ShadowToast.getTextOfLatestToast());
        assertEquals("", h.text());
    }

    /** A translation that fails (the answer for "%" does not decode) is not asked again: the wait ends. */
    @Test
    public void aFailedTranslationEndsTheWait() {
        ImeHarness h = new ImeHarness();
        h.tapKey(-1030);
        h.tapKey(-1038);
        h.type("%");
        h.waitFor(() -> h.bar.findViewById(R.id.pb_word_info_wait).getVisibility() == View.GONE);
        assertEquals(Collections.emptyList(), h.candidates());
        assertEquals("%", h.text());
    }
}
