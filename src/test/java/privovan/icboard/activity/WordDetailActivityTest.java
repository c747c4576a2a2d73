/*
 * Opens the word detail screen with a Word holding Chinese text, pinyin and English, and checks
 * the shown texts and both ways to close it. Swipes go through Ui.stroke to the decor view, so the
 * whole window receives them.
 */
package privovan.icboard.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import privovan.icboard.R;
import privovan.icboard.entity.Word;

@RunWith(RobolectricTestRunner.class)
public class WordDetailActivityTest {

    /** Job 8: the word is shown; a swipe to the right closes it, and so does back. */
    @Test
    public void showsWordAndClosesOnSwipeOrBack() {
        WordDetailActivity detail = open();
        assertEquals("你好", text(detail, R.id.tv_detail_word));
        // The screen adds the "pinyin:" and "english:" labels before the values it was given.
        assertEquals("pinyin:nǐ'hǎo", text(detail, R.id.tv_detail_pinyin));
        assertEquals("english:hello", text(detail, R.id.tv_detail_english));

        Ui.stroke(detail.getWindow().getDecorView(), 20, 400, 60, 400, 100, 400);
        assertFalse(detail.isFinishing()); // 80 px is not a swipe yet
        // This stroke runs 180 px to the right (x 20 to 200); the last point is repeated, so the
        // up event comes at x 200 right after a move there.
        Ui.stroke(detail.getWindow().getDecorView(), 20, 400, 120, 400, 200, 400, 200, 400);
        assertTrue(detail.isFinishing());

        // A second instance is needed because the first is already finishing.
        WordDetailActivity other = open();
        other.findViewById(R.id.ib_detail_back).performClick();
        assertTrue(other.isFinishing());
    }

    private static WordDetailActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WordDetailActivity.class)
                .putExtra("word", new Word("你好", "nǐ'hǎo", "hello"));
        return Robolectric.buildActivity(WordDetailActivity.class, intent).setup().get();
    }

    private static String text(WordDetailActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
