package privovan.icboard.input;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.inputmethod.EditorInfo;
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

    @Test
    public void enterLabelFollowsTheFieldsAction() {
        ImeHarness h = new ImeHarness();
        int[] options = {EditorInfo.IME_ACTION_GO, EditorInfo.IME_ACTION_SEARCH, EditorInfo.IME_ACTION_SEND,
                EditorInfo.IME_ACTION_NEXT, EditorInfo.IME_ACTION_DONE,
                EditorInfo.IME_ACTION_DONE | EditorInfo.IME_FLAG_NO_ENTER_ACTION, EditorInfo.IME_ACTION_NONE};
        String[] labels = {"前往", "搜索", "发送", "下一项", "完成", "换行", "换行"};
        for (int i = 0; i < options.length; i++) {
            EditorInfo info = new EditorInfo();
            info.imeOptions = options[i];
            h.ime.onStartInputView(info, false);
            assertEquals(labels[i], h.key(10).label.toString());
        }
        h.tapKey(-1024); // another keyboard takes the same label
        assertEquals("换行", h.key(10).label.toString());
    }
}
