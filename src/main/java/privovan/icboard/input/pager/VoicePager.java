/*
 * Listens for speech each time the page is shown and sends the first recognised text to the
 * callback. A retry button restarts listening. exit destroys the recogniser, and the next start
 * creates a new one. Status text is English or Chinese, chosen by the system language.
 */
package privovan.icboard.input.pager;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.view.View;
import android.widget.TextView;

import privovan.icboard.R;
import privovan.icboard.input.view.SoftKeyBoardContainer;
import privovan.icboard.utils.ConstantValus;

import java.util.List;

/**
 * Voice input through the platform speech recogniser: the first recognised text goes to the
 * callback.
 */
public class VoicePager extends BasePager implements RecognitionListener {

    public interface VoiceCallBack {
        void onVoiceResult(String text);
    }

    /**
     * The callback is assigned after super() returns, but it is only used in onResults, which
     * comes later.
     */
    private VoiceCallBack mCallBack;
    /**
     * Set by initView during the BasePager constructor, so it must keep having no initializer.
     */
    private TextView tv_voice_state;
    private SpeechRecognizer mRecognizer;
    /**
     * This is read once when the page is built, so a later change of system language is not picked
     * up.
     */
    private boolean isEnglish = ConstantValus.SYSTEM_LANGUAGE.equals("en");

    public VoicePager(Context context, SoftKeyBoardContainer mKeyContainer, VoiceCallBack callBack) {
        super(context, mKeyContainer);
        mCallBack = callBack;
    }

    @Override
    public View initView() {
        View view = View.inflate(mContext, R.layout.pager_voice, null);
        tv_voice_state = view.findViewById(R.id.tv_voice_state);
        view.findViewById(R.id.btn_voice_again).setOnClickListener(v -> operate());
        return view;
    }

    @Override
    public void initDate() {
        // Each time the page is shown, listening starts straight away.
        operate();
    }

    /**
     * Starts (or restarts) listening.
     */
    public void operate() {
        // The recogniser is created on first use and again after exit has destroyed it.
        if (mRecognizer == null) {
            mRecognizer = SpeechRecognizer.createSpeechRecognizer(mContext);
            mRecognizer.setRecognitionListener(this);
        }
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        // No language extra is set, so the recogniser uses its own default language.
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        mRecognizer.startListening(intent);
        tv_voice_state.setText(isEnglish ? "Listening..." : "正在聆听...");
    }

    @Override
    public void exit() {
        if (mRecognizer != null) {
            // Setting the field to null makes the next operate build a fresh recogniser instead of
            // using the destroyed one.
            mRecognizer.destroy();
            mRecognizer = null;
        }
    }

    @Override
    public void onResults(Bundle results) {
        List<String> texts = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
        // A missing or empty result list is ignored. Otherwise only the first, top-ranked text is
        // shown and sent on.
        if (texts != null && !texts.isEmpty()) {
            tv_voice_state.setText(texts.get(0));
            mCallBack.onVoiceResult(texts.get(0));
        }
    }

    @Override
    public void onError(int error) {
        // Every error code gets the same retry message, and listening does not restart until the
        // button is pressed.
        tv_voice_state.setText(isEnglish ? "Not recognised, try again" : "没有识别到，请再试一次");
    }

    @Override
    public void onReadyForSpeech(Bundle params) {
    }

    @Override
    public void onBeginningOfSpeech() {
    }

    @Override
    public void onRmsChanged(float rmsdB) {
    }

    @Override
    public void onBufferReceived(byte[] buffer) {
    }

    @Override
    public void onEndOfSpeech() {
    }

    @Override
    public void onPartialResults(Bundle partialResults) {
    }

    @Override
    public void onEvent(int eventType, Bundle params) {
    }
}
