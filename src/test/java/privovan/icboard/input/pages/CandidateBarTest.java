/*
 * Checks the candidate bar's check-box toggles by tapping them through the harness and asking the
 * Pages helpers which pager the container shows. Each test starts from a fresh ImeHarness, so
 * toggle states and pages never carry over between tests. The expected rules are that one page is
 * open at a time, that a second tap on the open toggle brings back the keyboard, and that
 * finishing input resets the bar.
 */
package privovan.icboard.input.pages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import privovan.icboard.MainActivity;
import privovan.icboard.R;
import privovan.icboard.input.ImeHarness;
import privovan.icboard.input.pager.EmojiPager;
import privovan.icboard.input.pager.GesturePager;
import privovan.icboard.input.pager.KeyBoardPager;
import privovan.icboard.input.pager.MoreCandidatePager;
import privovan.icboard.input.pager.VoicePager;

/** Job 16: the candidate bar's toggles. */
@RunWith(RobolectricTestRunner.class)
public class CandidateBarTest {

    /**
     * Reads the check state from the bar's own view, which is what the user sees, rather than
     * asking which pager is open.
     */
    private boolean checked(ImeHarness h, int id) {
        return ((CheckBox) h.bar.findViewById(id)).isChecked();
    }

    /**
     * Gesture, then voice, then emoji: each tap replaces the open page and unchecks the toggle
     * before it. A second emoji tap returns to the keyboard.
     */
    @Test
    public void togglesOpenOnePageAtATimeStartTheAppAndCloseTheKeyboard() {
        ImeHarness h = new ImeHarness();
        assertFalse(h.candidatesShown()); // nothing typed: the tool row
        Pages.tap(h, h.bar, R.id.cb_gesture);
        assertTrue(Pages.shown(h) instanceof GesturePager);
        Pages.tap(h, h.bar, R.id.cb_voice);
        assertTrue(Pages.shown(h) instanceof VoicePager);
        assertFalse(checked(h, R.id.cb_gesture));
        Pages.tap(h, h.bar, R.id.cb_emoji);
        assertTrue(Pages.shown(h) instanceof EmojiPager);
        assertFalse(checked(h, R.id.cb_voice));
        assertTrue(checked(h, R.id.cb_emoji));
        Pages.tap(h, h.bar, R.id.cb_emoji);
        assertTrue(Pages.shown(h) instanceof KeyBoardPager);

        Pages.tap(h, h.bar, R.id.cb_setting);
        Intent started = shadowOf(h.ime).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        // Starting an activity from outside an activity context requires FLAG_ACTIVITY_NEW_TASK,
        // so the intent must carry it.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        // The input view is shown first, so that its being hidden afterwards can only come from
        // the close toggle.
        Pages.showImeWindow(h);
        assertTrue(h.ime.isInputViewShown());
        Pages.tap(h, h.bar, R.id.cb_close_input);
        assertFalse(h.ime.isInputViewShown());
    }

    /**
     * After emoji is open, a gesture tap must leave gesture checked. Its next tap then counts as
     * closing and returns to the keyboard instead of opening the page again.
     */
    @Test
    public void aToggleTappedWhileAnotherIsOpenStaysCheckedAndItsNextTapCloses() {
        ImeHarness h = new ImeHarness();
        Pages.tap(h, h.bar, R.id.cb_emoji);
        Pages.tap(h, h.bar, R.id.cb_gesture);
        assertTrue(checked(h, R.id.cb_gesture));
        Pages.tap(h, h.bar, R.id.cb_gesture);
        assertTrue(Pages.shown(h) instanceof KeyBoardPager);
    }

    @Test
    public void moreShowsEveryCandidateOnAPageWhereATapCommits() {
        ImeHarness h = new ImeHarness();
        // "shishi" yields more candidates than the bar can hold, which is why the more/less toggle
        // becomes visible.
        h.type("shishi");
        View more = h.bar.findViewById(R.id.cb_candidate_more_less);
        assertEquals(View.VISIBLE, more.getVisibility()); // more candidates than the bar holds
        Pages.tap(h, h.bar, R.id.cb_candidate_more_less);
        assertTrue(Pages.shown(h) instanceof MoreCandidatePager);
        ViewGroup flow = h.container.findViewById(R.id.flow_more_candidate);
        // The flow holds one child per word in the bar's full list, so no candidate is dropped on
        // this page.
        assertEquals(h.bar.getWordList().size(), flow.getChildCount());
        View first = flow.getChildAt(0); // the whole sentence
        String word = ((TextView) first.findViewById(R.id.tv_chinese_text)).getText().toString();
        first.performClick();
        h.idle();
        assertEquals(word, h.text());
        assertTrue(Pages.shown(h) instanceof KeyBoardPager);
    }

    /**
     * The w1000dp qualifier gives a wide screen. A top of 0 for the child at index 11 means at
     * least twelve one-character words share the first row.
     */
    @Test
    @Config(qualifiers = "w1000dp")
    public void moreLaysOutManyNarrowCandidatesInOneRowOfAWideScreen() {
        ImeHarness h = new ImeHarness();
        h.type("s"); // dozens of one-character words
        Pages.tap(h, h.bar, R.id.cb_candidate_more_less);
        ViewGroup flow = h.container.findViewById(R.id.flow_more_candidate);
        assertEquals(0, flow.getChildAt(11).getTop()); // twelve or more share the first row
        assertTrue(Pages.shown(h) instanceof MoreCandidatePager);
    }

    @Test
    public void aPageOpenedAgainIsReusedAndClosedPagesAreLeft() {
        ImeHarness h = new ImeHarness();
        Pages.tap(h, h.bar, R.id.cb_gesture);
        // Gesture is tapped open, then closed, then open again. Emoji and a final gesture tap must
        // reuse the pages already made, so only three pages exist.
        Pages.tap(h, h.bar, R.id.cb_gesture);
        Pages.tap(h, h.bar, R.id.cb_gesture);
        Pages.tap(h, h.bar, R.id.cb_emoji);
        Pages.tap(h, h.bar, R.id.cb_gesture);
        assertTrue(Pages.shown(h) instanceof GesturePager);
        assertEquals(3, Pages.pageCount(h)); // keyboard, gesture, emoji
        // input ends: the bar is reset and the keyboard is shown again
        h.ime.onFinishInput();
        // Idling lets the reset queued by onFinishInput run before the toggle and the pager are
        // checked.
        h.idle();
        assertFalse(checked(h, R.id.cb_gesture));
        assertTrue(Pages.shown(h) instanceof KeyBoardPager);
    }
}
