/*
 * Loads the engine off the main thread and then, back on the main thread, builds one key event for
 * each kind of keyboard. The key events are wired to the bar and the container only when the
 * engine and both views exist. Each key code either names a keyboard, which switchKeyboard shows,
 * or goes to the key event that kindOf picks for mKeyboardCode. Candidate picks go to that same
 * key event. Gesture, voice and emoji results bypass the key events and are committed directly.
 */
package privovan.icboard.input.service;

import android.content.Intent;
import android.inputmethodservice.InputMethodService;
import android.inputmethodservice.KeyboardView;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import privovan.icboard.MainActivity;
import privovan.icboard.R;
import privovan.icboard.entity.Word;
import privovan.icboard.input.SpaceProxy;
import privovan.icboard.input.adapter.BaseHorizontalViewAdapter;
import privovan.icboard.input.adapter.HorizontalEnglishViewAdapter;
import privovan.icboard.input.adapter.HorizontalScrollViewAdapter;
import privovan.icboard.input.customInterface.CandidateTransferListener;
import privovan.icboard.input.customInterface.CustomEventListener;
import privovan.icboard.input.customInterface.NewInputOpenOrOverListener;
import privovan.icboard.input.customInterface.WebWordListener;
import privovan.icboard.input.editor.NewInputEditor;
import privovan.icboard.input.keyEvent.BaseKeyEvent;
import privovan.icboard.input.keyEvent.EnglishKeyEvent;
import privovan.icboard.input.keyEvent.EnglishSymbolKeyEvent;
import privovan.icboard.input.keyEvent.PinyinExchangeEvent;
import privovan.icboard.input.keyEvent.PinyinKeyEvent;
import privovan.icboard.input.keyboard.SoftKeyboard;
import privovan.icboard.input.pager.GesturePager;
import privovan.icboard.input.pager.VoicePager;
import privovan.icboard.input.view.CandidateView;
import privovan.icboard.input.view.SoftKeyBoardContainer;
import privovan.icboard.input.view.SoftKeyBoardView;
import privovan.icboard.utils.ConstantValus;
import privovan.icboard.utils.PrefUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * The input method: keys go from the keyboard view to the key event of the keyboard shown,
 * candidates to the bar, the bar's toggles to the container's pages.
 */
public class NewInputService extends InputMethodService implements KeyboardView.OnKeyboardActionListener,
        CandidateTransferListener, CustomEventListener, NewInputOpenOrOverListener, WebWordListener,
        GesturePager.GestureCallBack, VoicePager.VoiceCallBack {

    /**
     * This Handler is tied to the main looper, so work posted from the loading thread runs on the
     * UI thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final NewInputEditor mNewInputEditor = new NewInputEditor();
    /**
     * One SoftKeyboard is built per code and reused, so a keyboard's enter label and label icon
     * stay set when the user switches back to it.
     */
    private final Map<Integer, SoftKeyboard> keyboards = new HashMap<>();

    private SoftKeyBoardContainer mContainer;
    private SoftKeyBoardView mKeyboardView;
    private CandidateView mCandidateView;
    private HorizontalScrollViewAdapter mWordAdapter;
    private HorizontalEnglishViewAdapter mEnglishAdapter;

    // the key event of each kind of keyboard, created once the engine has loaded (PinyinKeyEvent reaches it)
    private static final int PINYIN = 0, ENGLISH = 1, SYMBOL = 2, TRANSLATE = 3;
    /**
     * This array is null until onEngineLoaded, so onKey, currentEvent and bindViews check it
     * first. It is indexed by the kind constants above.
     */
    private BaseKeyEvent[] mKeyEvents;
    private PinyinKeyEvent mPinyinKeyEvent;

    /**
     * The Chinese pinyin keyboard is shown first.
     */
    private int mKeyboardCode = ConstantValus.TO_CHINESE_KEYBOARD;
    private String mEnterLabel;

    @Override
    public void onCreate() {
        super.onCreate();
        mEnterLabel = getString(R.string.ime_enter);
        // initUserTree and then initComplete run in order on this thread. onEngineLoaded is posted
        // only after both return, so no key event exists while loading.
        new Thread(() -> {
            SpaceProxy spaceProxy = SpaceProxy.getInstance();
            spaceProxy.initUserTree(this);
            spaceProxy.initComplete();
            mHandler.post(this::onEngineLoaded);
        }).start();
    }

    private void onEngineLoaded() {
        // The pinyin event is also kept in its own field because only it takes the container in
        // bindViews and handles web-word clicks.
        mPinyinKeyEvent = new PinyinKeyEvent(mNewInputEditor, this);
        mKeyEvents = new BaseKeyEvent[]{mPinyinKeyEvent, new EnglishKeyEvent(mNewInputEditor, this),
                new EnglishSymbolKeyEvent(mNewInputEditor, this), new PinyinExchangeEvent(mNewInputEditor, this)};
        bindViews();
    }

    /**
     * Gives the key events the bar, the container and the label listener once both exist.
     */
    private void bindViews() {
        // The engine load, onCreateInputView and onCreateCandidatesView can finish in any order.
        // Each one calls this method, and only the last to finish gets past this check and does
        // the wiring.
        if (mPinyinKeyEvent == null || mCandidateView == null || mContainer == null) {
            return;
        }
        for (BaseKeyEvent event : mKeyEvents) {
            event.setCandidateView(mCandidateView);
            event.setmNewInputOpenOrOverListener(this);
        }
        mPinyinKeyEvent.setKeyContainer(mContainer);
        mContainer.hidePb();
    }

    @Override
    public View onCreateInputView() {
        mContainer = new SoftKeyBoardContainer(this);
        mContainer.setEventListener(this);
        mContainer.setListener(this);
        // The cast depends on the container's keyboard page holding a SoftKeyBoardView.
        mKeyboardView = (SoftKeyBoardView) mContainer.getKeyBoardView();
        mKeyboardView.setOnKeyboardActionListener(this);
        mKeyboardView.setKeyboard(getKeyboard(mKeyboardCode));
        mKeyboardView.invalidateKeyBoard(mEnterLabel);
        bindViews();
        return mContainer;
    }

    @Override
    public View onCreateCandidatesView() {
        // the bar's toggles call this service through the view's context
        mCandidateView = (CandidateView) LayoutInflater.from(this).cloneInContext(this).inflate(R.layout.view_candidate, null);
        mWordAdapter = new HorizontalScrollViewAdapter(this);
        mEnglishAdapter = new HorizontalEnglishViewAdapter(this);
        setCandAdapter();
        bindViews();
        return mCandidateView;
    }

    @Override
    public void onStartInputView(EditorInfo info, boolean restarting) {
        super.onStartInputView(info, restarting);
        // The label is worked out again for each field. For example, a search field gets
        // ime_enter_search.
        mEnterLabel = getString(enterLabel(info));
        if (mKeyboardView != null) {
            mKeyboardView.invalidateKeyBoard(mEnterLabel);
        }
        // The bar is shown without candidates until typing fills it.
        setCandidatesViewShown(true, false);
    }

    private int enterLabel(EditorInfo info) {
        // The mask keeps the no-enter flag, so a field with IME_ACTION_SEARCH plus
        // IME_FLAG_NO_ENTER_ACTION matches no case and gets the plain ime_enter label.
        switch (info.imeOptions & (EditorInfo.IME_MASK_ACTION | EditorInfo.IME_FLAG_NO_ENTER_ACTION)) {
            case EditorInfo.IME_ACTION_GO:
                return R.string.ime_enter_go;
            case EditorInfo.IME_ACTION_SEARCH:
                return R.string.ime_enter_search;
            case EditorInfo.IME_ACTION_SEND:
                return R.string.ime_enter_send;
            case EditorInfo.IME_ACTION_NEXT:
                return R.string.ime_enter_next;
            case EditorInfo.IME_ACTION_DONE:
                return R.string.ime_enter_done;
            default:
                return R.string.ime_enter;
        }
    }

    @Override
    public void onFinishInput() {
        BaseKeyEvent event = currentEvent();
        if (event != null) {
            // Any composition still open is closed against the connection before the input ends.
            event.close(getCurrentInputConnection());
        }
        if (mCandidateView != null) {
            mCandidateView.reduction();
        }
        super.onFinishInput();
    }

    public void setCandidatesViewShown(boolean shown, boolean showCandidates) {
        // This calls the platform method, then tells the bar separately whether its candidates
        // should show.
        setCandidatesViewShown(shown);
        if (mCandidateView != null) {
            mCandidateView.showCandidate(showCandidates);
        }
    }

    // ---------------- keyboards ----------------

    private int keyboardXml(int code) {
        switch (code) {
            case ConstantValus.TO_CHINESE_KEYBOARD:
                return R.xml.keyboard_chinese;
            case ConstantValus.TO_ENGLISH_KEYBOARD:
                return R.xml.keyboard_english;
            case ConstantValus.TO_ENGLISH_UPPER_KEYBOARD:
                return R.xml.keyboard_english_upper;
            case ConstantValus.TO_SYMBOL_CHINESE_KEYBOARD:
                return R.xml.keyboard_symbol_chinese;
            case ConstantValus.TO_SYMBOL_CHINESE_MORE_KEYBOARD:
                return R.xml.keyboard_symbol_chinese_more;
            case ConstantValus.TO_SYMBOL_ENGLISH_KEYBOARD:
                return R.xml.keyboard_symbol_english;
            case ConstantValus.TO_SYMBOL_ENGLISH_MORE_KEYBOARD:
                return R.xml.keyboard_symbol_english_more;
            case ConstantValus.TO_ENGLISH_AI:
                return R.xml.keyboard_ai;
            case ConstantValus.TO_ENGLISH_UPPER_KEYBOARD_AI:
                return R.xml.keyboard_ai_upper;
            case ConstantValus.TO_SYMBOL_ENGLISH_KEYCODE_AI:
                return R.xml.keyboard_symbol_ai;
            case ConstantValus.TO_SYMBOL_ENGLISH_MORE_KEYBOARD_AI:
                return R.xml.keyboard_symbol_ai_more;
            default:
                // Zero marks a code that names no keyboard, and onKey relies on this to tell key
                // presses from keyboard switches.
                return 0;
        }
    }

    private SoftKeyboard getKeyboard(int code) {
        SoftKeyboard keyboard = keyboards.get(code);
        if (keyboard == null) {
            // The layout is inflated only the first time a code is requested; after that the
            // cached keyboard is returned.
            keyboard = new SoftKeyboard(this, keyboardXml(code));
            keyboards.put(code, keyboard);
        }
        return keyboard;
    }

    /**
     * The kind of keyboard, which decides the key event that handles its keys.
     */
    private int kindOf(int code) {
        switch (code) {
            case ConstantValus.TO_CHINESE_KEYBOARD:
                // For example, TO_SYMBOL_CHINESE_KEYBOARD falls to the default branch, so the
                // symbol key event at index 2 handles its keys.
                return PINYIN;
            case ConstantValus.TO_ENGLISH_KEYBOARD:
            case ConstantValus.TO_ENGLISH_UPPER_KEYBOARD:
                return ENGLISH;
            case ConstantValus.TO_ENGLISH_AI:
            case ConstantValus.TO_ENGLISH_UPPER_KEYBOARD_AI:
            case ConstantValus.TO_SYMBOL_ENGLISH_KEYCODE_AI:
            case ConstantValus.TO_SYMBOL_ENGLISH_MORE_KEYBOARD_AI:
                return TRANSLATE;
            default:
                return SYMBOL;
        }
    }

    private BaseKeyEvent currentEvent() {
        // This returns null until the engine has loaded.
        return mKeyEvents == null ? null : mKeyEvents[kindOf(mKeyboardCode)];
    }

    /**
     * Pinyin and translation candidates are Words, the others plain strings.
     */
    private BaseHorizontalViewAdapter adapterOf(int code) {
        return kindOf(code) == PINYIN || kindOf(code) == TRANSLATE ? mWordAdapter : mEnglishAdapter;
    }

    private void setCandAdapter() {
        mCandidateView.setCandAdapter(adapterOf(mKeyboardCode));
        mCandidateView.setCandidateTransferListener(this);
    }

    private void switchKeyboard(int code) {
        // The old event is taken before mKeyboardCode changes, because currentEvent reads that
        // field.
        BaseKeyEvent oldEvent = currentEvent();
        int oldCode = mKeyboardCode;
        mKeyboardCode = code;
        // Switching between English and upper-case English is the same kind, so only the layout
        // changes. From pinyin to English the kind changes, and the Word adapter is on one side,
        // so the composition is escaped. From English to a symbol keyboard, both use the string
        // adapter, so there is nothing to escape but the adapter is still set again.
        if (kindOf(oldCode) != kindOf(code)) {
            // the composition of one kind of candidate does not go on in another
            if (adapterOf(oldCode) == mWordAdapter || adapterOf(code) == mWordAdapter) {
                oldEvent.escape(getCurrentInputConnection());
                setCandidatesViewShown(true, false);
            }
            setCandAdapter();
            // The new key event is given the container each time it takes over.
            currentEvent().setKeyContainer(mContainer);
        }
        mKeyboardView.setKeyboard(getKeyboard(code));
        // The cached keyboard gets the current enter label, which may have changed while it was
        // not shown.
        mKeyboardView.invalidateKeyBoard(mEnterLabel);
    }

    // ---------------- keyboard view ----------------

    @Override
    public void onKey(int primaryCode, int[] keyCodes) {
        if (mKeyEvents == null) {
            // Key presses made while the engine loads are dropped.
            return; // the engine is still loading
        }
        if (keyboardXml(primaryCode) != 0) {
            switchKeyboard(primaryCode);
            return;
        }
        // This applies every code that is not a keyboard switch to the event of the keyboard
        // currently shown.
        currentEvent().doHandle(primaryCode, getCurrentInputConnection());
    }

    @Override
    public void onPress(int primaryCode) {
    }

    @Override
    public void onRelease(int primaryCode) {
    }

    @Override
    public void onText(CharSequence text) {
    }

    @Override
    public void swipeLeft() {
    }

    @Override
    public void swipeRight() {
    }

    @Override
    public void swipeDown() {
    }

    @Override
    public void swipeUp() {
    }

    // ---------------- candidates ----------------

    @Override
    public void onClick(View view, Object object, int position) {
        // The pick goes to the current event, and reduction is called on the bar afterwards.
        currentEvent().onPick(getCurrentInputConnection(), object, position);
        mCandidateView.reduction();
    }

    @Override
    public void onLongClick(View view, Object object, int position) {
        mContainer.showWebBrower(object);
        // The long-press guide appears only until the preference is first set, which happens the
        // first time it is shown.
        if (!PrefUtil.getBoolean(this, ConstantValus.LONGPRESS_LEADER, false)) {
            mContainer.showLongPressLeader();
            PrefUtil.pushBoolan(this, ConstantValus.LONGPRESS_LEADER, true);
        }
    }

    /**
     * A swipe on the dictionary page shows the neighbouring candidate.
     */
    @Override
    public void leftMove() {
        mContainer.closeLongPressLeader();
        // The neighbouring candidate objects come from the bar.
        mContainer.leftMove(mCandidateView.getLeftObj());
    }

    @Override
    public void rightMove() {
        mContainer.closeLongPressLeader();
        mContainer.rightMove(mCandidateView.getRightObj());
    }

    /**
     * The web word (offered while typing pinyin) is committed as a picked candidate is.
     */
    @Override
    public void click(String word, String pinyin, String pinyinWithoutTone) {
        // The web word is wrapped as a Word and passed at position 0, with the toned pinyin.
        mPinyinKeyEvent.onPick(getCurrentInputConnection(), new Word(word, pinyin), 0);
        mCandidateView.reduction();
    }

    // ---------------- label key ----------------

    @Override
    public void openLabel() {
        changeLabelIcon(true);
    }

    @Override
    public void closeLabel() {
        changeLabelIcon(false);
    }

    private void changeLabelIcon(boolean enabled) {
        mKeyboardView.changeLabelIcon(enabled);
        // Changing a key's icon does not redraw it, so all keys are invalidated.
        mKeyboardView.invalidateAllKeys();
    }

    // ---------------- the bar's toggles ----------------

    public void showMoreCandidate(boolean show) {
        // This service passes itself as the listener, so picks on the more page arrive through
        // onClick like picks on the bar.
        mContainer.showCandidateMoreOrLess(show, mCandidateView.getWordList(), mCandidateView.getEnglishWords(), this);
    }

    public void startApp() {
        Intent intent = new Intent(this, MainActivity.class);
        // A service context has no task of its own, so it needs this flag to start an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    public void showGesture(boolean show) {
        if (show) {
            mContainer.showGesture(this);
        } else {
            // Turning a toggle off, here or in the voice and emoji toggles, always goes back to
            // the keyboard page.
            mContainer.showKeyBoard();
        }
    }

    public void showVoice(boolean show) {
        if (show) {
            mContainer.showVoice(this);
        } else {
            mContainer.showKeyBoard();
        }
    }

    public void showEmoji(boolean show) {
        if (show) {
            mContainer.showEmoji();
        } else {
            mContainer.showKeyBoard();
        }
    }

    /**
     * A recognised gesture's name and recognised speech are committed; the voice page listens on.
     */
    @Override
    public void onGesture(String name) {
        commitText(name);
    }

    @Override
    public void onVoiceResult(String text) {
        commitText(text);
        mContainer.continueListener();
    }

    public void commitEmoji(Integer codePoint) {
        // Code points above U+FFFF become two chars. For example, U+1F600 becomes a surrogate
        // pair, so this handles emoji outside the basic plane.
        commitText(new String(Character.toChars(codePoint)));
    }

    private void commitText(String text) {
        InputConnection ic = getCurrentInputConnection();
        // With no field bound there is no connection, and the text is dropped.
        if (ic != null) {
            // A cursor position of 1 leaves the cursor just after the committed text.
            ic.commitText(text, 1);
        }
    }
}
