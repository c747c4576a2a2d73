package privovan.icboard.input.pages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.speech.tts.TextToSpeech;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import privovan.icboard.R;
import privovan.icboard.input.ImeHarness;
import privovan.icboard.input.pager.KeyBoardPager;
import privovan.icboard.input.pager.WordDictionaryPager;
import privovan.icboard.utils.ConstantValus;

/** Job 20: the dictionary page of a long-pressed candidate (answers from the stand-in server). */
@RunWith(RobolectricTestRunner.class)
public class DictionaryPageTest {

    /** Every text shown under v, in order. */
    private static List<String> texts(View v) {
        List<String> texts = new ArrayList<>();
        if (v.getVisibility() != View.VISIBLE) {
            return texts;
        }
        if (v instanceof TextView) {
            texts.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) v).getChildAt(i)));
            }
        }
        return texts;
    }

    private static List<String> shown(ImeHarness h, int id) {
        return texts(h.container.findViewById(id));
    }

    /** The text a speaker button handed to the speech engine (once the engine is ready). */
    private static String spoken(View speaker) {
        speaker.performClick();
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        return shadowOf(tts).getLastSpokenText();
    }

    private static void waitLoaded(ImeHarness h) {
        h.waitFor(() -> h.container.findViewById(R.id.pb_word_info_wait).getVisibility() == View.GONE);
        h.waitFor(() -> true);
    }

    /**
     * Runs r with the word lookups going through a proxy on this port, as if their server were there.
     * The lookup's client (OkHttp) asks for the server's root, the translation for its path.
     */
    private static void lookupsVia(int port, Runnable r) {
        ProxySelector real = ProxySelector.getDefault();
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                return List.of("/".equals(uri.getPath())
                        ? new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", port)) : Proxy.NO_PROXY);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress sa, IOException e) {
            }
        });
        try {
            r.run();
        } finally {
            ProxySelector.setDefault(real);
        }
    }

    @Test
    public void longPressShowsMeaningsSpeaksSwipesToNeighboursAndGoesBack() {
        List<DataSource> played = new ArrayList<>();
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played.add(source);
            return new ShadowMediaPlayer.MediaInfo(100, 0);
        });
        ImeHarness h = new ImeHarness();
        h.type("nihao");
        h.awaitNetUtil(); // the web word's popup comes first, so the latest one below is the guide
        assertEquals("你好", h.candidates().get(0));
        assertEquals("你", h.candidates().get(1));
        h.longPressCandidate(0);
        assertTrue(Pages.shown(h) instanceof WordDictionaryPager);
        PopupWindow guide = shadowOf(h.ime.getApplication()).getLatestPopupWindow();
        assertTrue(guide.isShowing()); // first long-press: the guide
        waitLoaded(h);
        List<String> info = shown(h, R.id.rl_dictionary);
        assertEquals(List.of("你好", "nǐ hǎo", "HSK1", "1 . interj. hello; hi", "你好，我是小明。",
                "nǐ hǎo, wǒ shì xiǎo míng.", "Hello, I am Xiaoming."), info);

        assertEquals("你好，我是小明。", spoken(h.container.findViewById(R.id.ibt_word_info_chinese_exam_pron)));
        h.container.findViewById(R.id.ibt_word_info_item_pron).performClick();
        h.waitFor(() -> !played.isEmpty());
        assertEquals(DataSource.toDataSource(ConstantValus.UPLOADROOT + "pron/nihao.wav"), played.get(0));

        Pages.swipe(h.container, -200); // to the left: the next candidate, which the dictionary lacks
        assertFalse(guide.isShowing());
        waitLoaded(h);
        h.waitFor(() -> shown(h, R.id.show_word_without_info).contains("you"));
        List<String> translated = shown(h, R.id.show_word_without_info); // word, pinyin, translation
        assertEquals("你", translated.get(0));
        assertEquals("you", translated.get(2));
        Pages.swipe(h.container, 200); // to the right: back to the first
        waitLoaded(h);
        assertEquals(info, shown(h, R.id.rl_dictionary));

        Pages.tap(h, h.container, R.id.ibt_word_info_back);
        assertTrue(Pages.shown(h) instanceof KeyBoardPager);
        h.longPressCandidate(1);
        assertTrue(Pages.shown(h) instanceof WordDictionaryPager);
        assertSame(guide, shadowOf(h.ime.getApplication()).getLatestPopupWindow()); // no guide again
    }

    /** A long-press after the candidates changed, where the bar holds fewer words than before. */
    @Test
    public void aLongPressInNewCandidatesShowsItsWord() {
        ImeHarness h = new ImeHarness();
        h.type("shi");
        h.longPressCandidate(5);
        Pages.tap(h, h.container, R.id.ibt_word_info_back);
        for (int i = 0; i < 22; i++) {
            h.type("shi");
        }
        assertEquals(5, h.candidateViews().size()); // a long sentence first: the sixth word is not in the bar yet
        h.longPressCandidate(0);
        assertTrue(Pages.shown(h) instanceof WordDictionaryPager);
    }

    @Test
    public void aWordOfTwoReadingsWithoutSoundFileIsSpokenBySpeechSynthesis() {
        ImeHarness h = new ImeHarness();
        h.type("hao");
        assertEquals("好", h.candidates().get(0));
        h.longPressCandidate(0);
        waitLoaded(h);
        assertEquals("好", spoken(h.container.findViewById(R.id.ibt_word_info_item_pron)));
        RecyclerView list = h.container.findViewById(R.id.rl_dictionary);
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        h.waitFor(() -> true);
        List<String> info = shown(h, R.id.rl_dictionary);
        // the second reading, its meanings numbered from 1 again
        int second = info.indexOf("hào");
        assertEquals(List.of("hào", "HSK3", "1 . v. to like; to be fond of"), info.subList(second, second + 3));
    }

    /** A translated candidate with a sign that has no pinyin (€): its translation shows it as it is. */
    @Test
    public void aSignWithoutPinyinIsShownAsItIs() {
        ImeHarness h = new ImeHarness();
        h.tapKey(-1030);
        h.tapKey(-1038);
        h.tapKey(-1039);
        h.type("€");
        h.waitFor(() -> h.candidates().contains("€"));
        h.longPressCandidate(0);
        waitLoaded(h);
        assertEquals(List.of("€", "€", "€"), shown(h, R.id.show_word_without_info));
    }

    /** The rows fill the list's width; back closes the first long-press's guide and its shade. */
    @Test
    public void examplesFillTheWidthAndBackClosesTheGuide() {
        ImeHarness h = new ImeHarness();
        h.type("zhongguo");
        h.awaitNetUtil();
        h.longPressCandidate(0);
        PopupWindow guide = shadowOf(h.ime.getApplication()).getLatestPopupWindow();
        waitLoaded(h);
        RecyclerView list = h.container.findViewById(R.id.rl_dictionary);
        assertTrue(shown(h, R.id.rl_dictionary).containsAll(List.of("我爱中国。", "I love China.")));
        assertEquals(2, list.getAdapter().getItemCount()); // the word and its meaning: one example, no empty heading
        for (int i = 0; i < list.getChildCount(); i++) {
            assertEquals(list.getWidth(), list.getChildAt(i).getWidth());
        }
        Pages.tap(h, h.container, R.id.ibt_word_info_back);
        assertFalse(guide.isShowing());
        assertEquals(View.GONE, h.container.findViewById(R.id.gray_layout).getVisibility());
    }

    @Test
    public void noNetworkEndsInAToast() {
        ImeHarness h = new ImeHarness();
        h.type("nihao");
        ConnectivityManager cm = (ConnectivityManager) h.ime.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        h.longPressCandidate(0);
        String toast = h.ime.getString(ConstantValus.SYSTEM_LANGUAGE.equals("zh")
                ? R.string.net_un_available_zh : R.string.net_un_available_en);
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, h.container.findViewById(R.id.pb_word_info_wait).getVisibility());

        shadowOf(cm).setActiveNetworkInfo(network); // a network, but no server to be reached: the same
        ShadowToast.reset();
        lookupsVia(1, () -> {
            h.longPressCandidate(0);
            waitLoaded(h);
        });
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    /** An answer that is no word info (an error page) shows the translation, as for an unknown word. */
    @Test
    public void anErrorPageShowsTheTranslation() throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            byte[] page = "<html>500 Internal Server Error</html>".getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(500, page.length);
            ex.getResponseBody().write(page);
            ex.close();
        });
        server.start();
        ImeHarness h = new ImeHarness();
        h.type("ni");
        lookupsVia(server.getAddress().getPort(), () -> {
            h.longPressCandidate(0);
            h.waitFor(() -> shown(h, R.id.show_word_without_info).contains("you"));
        });
        server.stop(0);
    }
}
