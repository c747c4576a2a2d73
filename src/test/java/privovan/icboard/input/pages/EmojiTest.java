/*
 * Drives the emoji page through the shared harness: the field's window is focused first so key
 * events from the page reach it, the page is opened from the bar toggle, and then the category
 * list, each category's grid, commits by tapping cells and deletion from the end are checked.
 * Cells are read by laid-out child position, so the counts assume that every cell of a category is
 * on screen at once.
 */
package privovan.icboard.input.pages;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import privovan.icboard.R;
import privovan.icboard.input.ImeHarness;

/** Job 19: the emoji page. */
@RunWith(RobolectricTestRunner.class)
public class EmojiTest {

    /**
     * Assumes each grid child is itself a TextView; i is a child index among the laid-out views,
     * not an adapter position.
     */
    private static String cell(RecyclerView grid, int i) {
        return ((TextView) grid.getChildAt(i)).getText().toString();
    }

    @Test
    public void categoriesShowTheirEmojiATapCommitsAndDeleteDeletes() {
        ImeHarness h = new ImeHarness();
        Pages.focusWindow(h);
        Pages.tap(h, h.bar, R.id.cb_emoji);
        RecyclerView classes = h.container.findViewById(R.id.rv_emoji_class);
        RecyclerView grid = h.container.findViewById(R.id.rv_emoji_show);
        assertEquals(4, classes.getChildCount());
        assertEquals(8, grid.getChildCount()); // Emotions first
        assertEquals("😀", cell(grid, 0));
        grid.getChildAt(0).performClick();
        // Child 7 is the last of the eight Emotions cells.
        grid.getChildAt(7).performClick();
        assertEquals("😀👍", h.text());

        classes.getChildAt(1).performClick(); // Animals
        // Lets the main looper run so the grid is rebound to the Animals category before its
        // children are counted.
        h.waitFor(() -> true);
        assertEquals(6, grid.getChildCount());
        assertEquals("🐶", cell(grid, 0));
        grid.getChildAt(0).performClick();
        assertEquals("😀👍🐶", h.text());

        Pages.tap(h, h.container, R.id.ibt_emoji_delete);
        assertEquals("😀👍", h.text()); // a whole emoji, not half of its surrogate pair
        Pages.tap(h, h.container, R.id.ibt_emoji_delete);
        assertEquals("😀", h.text());
    }
}
