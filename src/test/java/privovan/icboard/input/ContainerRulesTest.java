package privovan.icboard.input;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.PopupWindow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;

/** What the service and the keyboard container decide around the keys. */
@RunWith(RobolectricTestRunner.class)
public class ContainerRulesTest {

    private static final String WEB_WORD = "{\"word\":\"稀饭\",\"pinyin\":\"xi'fan\",\"trans\":\"like\"}";

    /** A web word that is already a candidate is not offered; a new one replaces the old popup. */
    @Test
    public void webWordShowsOnlyWhenNewAndOnlyOnce() {
        ImeHarness h = new ImeHarness();
        h.container.showWebCandidate(WEB_WORD, Arrays.asList("喜欢", "稀饭"));
        assertNull(h.latestPopup());
        h.container.showWebCandidate(WEB_WORD, Collections.singletonList("喜欢"));
        PopupWindow first = h.latestPopup();
        assertTrue(first.isShowing());
        h.container.showWebCandidate(WEB_WORD, Collections.singletonList("喜欢"));
        assertFalse(first.isShowing());
        assertTrue(h.latestPopup().isShowing());
        h.container.closeWebCandidate();
        assertFalse(h.latestPopup().isShowing());
    }
}
