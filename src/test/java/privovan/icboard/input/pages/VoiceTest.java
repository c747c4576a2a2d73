package privovan.icboard.input.pages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSpeechRecognizer;

import java.util.ArrayList;
import java.util.Arrays;

import privovan.icboard.R;
import privovan.icboard.input.ImeHarness;

/** Job 18: voice input through the platform recogniser. */
@RunWith(RobolectricTestRunner.class)
public class VoiceTest {

    private static ShadowSpeechRecognizer recognizer() {
        return Shadow.extract(ShadowSpeechRecognizer.getLatestSpeechRecognizer());
    }

    private static Bundle heard(String... texts) {
        Bundle results = new Bundle();
        results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList(texts)));
        return results;
    }

    @Test
    public void recognisedSpeechIsCommitted() {
        ImeHarness h = new ImeHarness();
        Pages.tap(h, h.bar, R.id.cb_voice);
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, recognizer().getLastRecognizerIntent().getAction());
        recognizer().triggerOnResults(heard("你好世界", "你好视界"));
        h.idle();
        assertEquals("你好世界", h.text()); // the best result only
    }

    @Test
    public void afterAnErrorTheUserListensAgainAndClosingStopsListening() {
        ImeHarness h = new ImeHarness();
        Pages.tap(h, h.bar, R.id.cb_voice);
        TextView state = h.container.findViewById(R.id.tv_voice_state);
        String listening = state.getText().toString();
        recognizer().triggerOnError(SpeechRecognizer.ERROR_NO_MATCH);
        assertNotEquals(listening, state.getText().toString());
        Pages.tap(h, h.container, R.id.btn_voice_again);
        assertEquals(listening, state.getText().toString());
        recognizer().triggerOnResults(heard("再见"));
        h.idle();
        assertEquals("再见", h.text());
        assertEquals(listening, state.getText().toString()); // listens on after a result

        ShadowSpeechRecognizer open = recognizer();
        Pages.tap(h, h.bar, R.id.cb_voice);
        assertTrue(open.isDestroyed());
        Pages.tap(h, h.bar, R.id.cb_voice); // opened again: a new recogniser listens
        assertFalse(recognizer().isDestroyed());
        recognizer().triggerOnResults(heard("好"));
        h.idle();
        assertEquals("再见好", h.text());
    }
}
