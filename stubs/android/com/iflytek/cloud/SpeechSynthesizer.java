/*
 * Stand-in for the iFlytek speech SDK's SpeechSynthesizer (the SDK is not served by any
 * registry): it hands the text to Android's own TextToSpeech. The cloud parameters are not
 * used. See README, "Stand-ins".
 */
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

public class SpeechSynthesizer {
    private final Handler main = new Handler(Looper.getMainLooper());
    private final TextToSpeech tts;
    private boolean ready;
    private String pendingText;
    private SynthesizerListener listener;

    private SpeechSynthesizer(Context context) {
        tts = new TextToSpeech(context.getApplicationContext(), new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                ready = status == TextToSpeech.SUCCESS;
                if (pendingText != null) {
                    speak(pendingText);
                    pendingText = null;
                }
            }
        });
        tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
            @Override
            public void onStart(String utteranceId) {
            }

            @Override
            public void onDone(String utteranceId) {
                complete(null);
            }

            @Override
            public void onError(String utteranceId) {
                complete(new SpeechError("speech failed"));
            }
        });
    }

    /** The SDK's second argument, an init listener, is passed as null by every caller. */
    public static SpeechSynthesizer createSynthesizer(Context context, Object initListener) {
        return new SpeechSynthesizer(context);
    }

    public boolean setParameter(String key, String value) {
        return true;
    }

    /** Returns 0 (success); begin and completion reach the listener. */
    public int startSpeaking(String text, SynthesizerListener listener) {
        this.listener = listener;
        listener.onSpeakBegin();
        if (ready) {
            speak(text);
        } else {
            pendingText = text;
        }
        return 0;
    }

    private void speak(String text) {
        if (!ready) {
            complete(new SpeechError("no speech engine"));
            return;
        }
        tts.speak(text, TextToSpeech.QUEUE_FLUSH, null, "icboard");
    }

    private void complete(final SpeechError error) {
        main.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onCompleted(error);
                }
            }
        });
    }
}
