package privovan.icboard.input;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.inputmethodservice.Keyboard;
import android.view.inputmethod.EditorInfo;
import android.widget.PopupWindow;
import android.widget.TextView;

import experiment.UserTree;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicInteger;

import privovan.icboard.R;
import privovan.icboard.db.DbOperate;
import privovan.icboard.input.view.WebCandidateView;
import privovan.icboard.utils.PrefUtil;

/** Jobs 9-15 and 21 of the input method, typed on its keyboard as a user would. */
@RunWith(RobolectricTestRunner.class)
public class InputMethodJobsTest {

    /** Job 9: pinyin gives candidates; a part pick goes on with the rest; space; picks are learnt. */
    @Test
    public void pinyinTypingPicksAndLearns() {
        ImeHarness h = new ImeHarness();
        h.type("nihao");
        assertEquals("nihao", h.text());
        assertEquals("你好", h.candidates().get(0));
        h.tapCandidate(h.candidates().indexOf("你"));
        assertEquals("你hao", h.text());
        assertEquals("好", h.candidates().get(0));
        h.tapCandidate(0);
        assertEquals("你好", h.text());
        assertFalse(h.candidatesShown());

        h.type("shijie ");
        assertEquals("你好世界", h.text());
        h.type("shi");
        assertEquals("是", h.candidates().get(0));
        h.tapCandidate(h.candidates().indexOf("时"));
        h.type("shi");
        assertEquals("时", h.candidates().get(0));
    }

    /** Job 9 after an update of the app: the words picked before it (an older input.db) still come up. */
    @Test
    public void pickedWordsOutliveADatabaseUpgrade() {
        SQLiteDatabase old = RuntimeEnvironment.getApplication().openOrCreateDatabase("input.db", 0, null);
        old.execSQL("create table tb_select_chinese(id integer primary key autoincrement,pinyin text,chinese text,trans text,frequency integer)");
        old.execSQL("insert into tb_select_chinese(pinyin,chinese,trans,frequency) values (?,?,?,3)", new Object[]{"ni hao", "拟好", "nǐ'hǎo"});
        old.setVersion(3);
        old.close();
        ImeHarness h = new ImeHarness();
        h.waitFor(() -> UserTree.getInstance().findGroupTreeNodeBySpellAndNode("ni hao", null) != null);
        h.type("nihao");
        assertTrue(h.candidates().toString(), h.candidates().contains("拟好"));
    }

    /** Job 9: a part pick whose word space ended is not learnt with the next word picked. */
    @Test
    public void aPartPickEndedBySpaceIsNotLearntWithTheNextWord() {
        ImeHarness h = new ImeHarness();
        h.type("nihao");
        h.tapCandidate(h.candidates().indexOf("你"));
        h.tapKey(32);
        h.type("shi");
        h.tapCandidate(h.candidates().indexOf("时"));
        DbOperate db = DbOperate.getInstance(h.ime);
        h.waitFor(() -> !db.queryUserGroup().isEmpty());
        assertEquals("时", db.queryUserGroup().get(0).getWord());
    }

    /** Job 10: the label key opens the IC label; two letters filter by the English; its icon tells. */
    @Test
    public void labelKeyFiltersByEnglish() {
        ImeHarness h = new ImeHarness();
        Drawable.ConstantState off = labelState(h);
        h.type("shi");
        h.tapKey(-1033);
        assertNotEquals(off, labelState(h));
        PopupWindow guide = h.latestPopup();
        assertTrue(guide.isShowing());
        guide.getContentView().findViewById(R.id.btn_try).performClick();
        assertFalse(guide.isShowing());
        assertTrue(PrefUtil.getBoolean(h.ime, "create_leader", false));

        h.type("ti");
        assertEquals(Collections.singletonList("时"), h.candidates());
        assertEquals(off, labelState(h));
        h.type("g"); // deleting the pinyin typed after the label's letters leaves what the label kept
        h.tapKey(-5);
        assertEquals(Collections.singletonList("时"), h.candidates());
        h.tapCandidate(0);
        assertEquals("时", h.text());

        h.type("xie"); // the candidates of every split are filtered (西 comes from xi e)
        h.tapKey(-1033);
        h.type("th");
        assertEquals(Collections.singletonList("谢"), h.candidates());
        h.tapKey(32);
        h.type("ta"); // label letters that match nothing leave no candidate: space commits the letters
        h.tapKey(-1033);
        h.type("zz");
        assertEquals(Collections.emptyList(), h.candidates());
        h.tapKey(32);
        assertEquals("时谢tazz", h.text());
    }

    private static Drawable.ConstantState labelState(ImeHarness h) {
        return h.key(-1033).icon.getConstantState();
    }

    /** Job 11: 。 and ， commit the first candidate, then the mark. */
    @Test
    public void chinesePunctuationCommitsFirstCandidate() {
        ImeHarness h = new ImeHarness();
        h.type("nihao");
        h.tapKey(12290);
        h.type("shijie");
        h.tapKey(65292);
        assertEquals("你好。世界，", h.text());
        assertFalse(h.candidatesShown());
    }

    /** Job 12: English prefix suggestions, next-word predictions, a capital after a sentence end. */
    @Test
    public void englishTypingSuggestsPredictsAndCapitalises() throws Exception {
        ImeHarness h = new ImeHarness();
        h.loadEnglishModel();
        h.tapKey(-1024);
        h.type("th");
        assertEquals(Arrays.asList("th", "the"), h.candidates().subList(0, 2));
        h.tapCandidate(1);
        assertEquals("The", h.text()); // the field's start counts as a sentence start
        assertEquals("first", h.candidates().get(0)); // the most frequent word after "the"
        h.type(".hi ");
        assertEquals("The. Hi ", h.text());
    }

    /** Job 13: symbols go in at once, or extend an English word; the "more" page and the way back. */
    @Test
    public void englishSymbolsKeyboard() {
        ImeHarness h = new ImeHarness();
        h.tapKey(-1024);
        h.tapKey(-1028);
        h.type("1!");
        assertEquals("1!", h.text());
        h.tapKey(-1024);
        h.type("don");
        h.tapKey(-1028);
        h.type("'");
        assertEquals(Collections.singletonList("don'"), h.candidates());
        h.tapKey(-1024);
        h.type("t");
        h.tapKey(-1028);
        h.tapKey(-1029);
        h.type("?");
        h.tapKey(32);
        assertEquals("1! Don't?", h.text());
        h.tapKey(-1028);
        h.tapKey(-1024);
        h.key('q');
    }

    /** Job 14: English on the translate keyboard becomes its Chinese translation; the guide once. */
    @Test
    public void translateKeyboardOffersTheTranslation() {
        ImeHarness h = new ImeHarness();
        h.tapKey(-1030);
        PopupWindow guide = h.latestPopup();
        assertTrue(guide.isShowing());
        guide.getContentView().findViewById(R.id.btn_try).performClick();

        h.type("hello");
        h.waitFor(() -> h.candidates().contains("你好"));
        h.tapCandidate(0);
        assertEquals("你好", h.text());
        h.type("thank you");
        h.waitFor(() -> h.candidates().contains("谢谢"));
        h.tapCandidate(0);
        assertEquals("你好谢谢", h.text());
        h.type("dog");
        h.waitFor(() -> h.candidates().contains("狗"));
        h.tapKey(12290); // the mark commits the first candidate first
        assertEquals("你好谢谢狗。", h.text());

        h.tapKey(-1023);
        h.tapKey(-1030);
        assertSame(guide, h.latestPopup()); // no guide the second time
    }

    /** Job 15: the server's web word for the sentence shows beside the keyboard; a tap commits it. */
    @Test
    public void webWordIsOfferedAndCommitted() {
        ImeHarness h = new ImeHarness();
        h.type("shenme ");
        h.type("niha");
        h.awaitNetUtil(); // the answers for the letters so far, so none comes after the last one
        h.type("o");
        h.waitFor(() -> h.latestPopup() != null && h.latestPopup().isShowing());
        WebCandidateView web = (WebCandidateView) h.latestPopup().getContentView();
        assertEquals("泥嚎", ((TextView) web.findViewById(R.id.web_candidate_word)).getText().toString());
        assertEquals("ni hao", ((TextView) web.findViewById(R.id.web_candidate_pinyin)).getText().toString());
        assertEquals("hello", ((TextView) web.findViewById(R.id.web_candidate_trans)).getText().toString());
        web.findViewById(R.id.web_candidate_content).performClick();
        h.idle();
        assertEquals("什么泥嚎", h.text());
        assertFalse(h.latestPopup().isShowing());
        assertFalse(h.candidatesShown());
    }

    /** Job 21: every keyboard code reaches its keyboard and back; enter shows and does the action. */
    @Test
    public void keyboardsSwitchAndEnterFollowsTheField() {
        AtomicInteger action = new AtomicInteger();
        ImeHarness h = new ImeHarness(e -> {
            e.setSingleLine();
            e.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
            e.setOnEditorActionListener((v, id, ev) -> {
                action.set(id);
                return true;
            });
        });
        int[] path = {-1026, -1027, -1026, -1023, -1024, -1025, -1024, -1028, -1029, -1028, -1024, -1023,
                -1030, -1031, -1030, -1038, -1039, -1038, -1030, -1023};
        for (int code : path) {
            h.tapKey(code);
            Keyboard.Key enter = h.key(10);
            assertEquals("搜索", enter.label.toString());
        }
        h.key(-1033); // back on the Chinese keyboard
        h.tapKey(10);
        assertEquals(EditorInfo.IME_ACTION_SEARCH, action.get());
    }
}
