package privovan.icboard.input;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.inputmethodservice.InputMethodService;
import android.inputmethodservice.Keyboard;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.io.Input;

import experiment.TreeProxy;
import experiment.UserTree;
import experiment.entity.EnglishBigram;
import experiment.entity.WordEntity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import okhttp3.OkHttpClient;

import privovan.icboard.R;
import privovan.icboard.activity.Ui;
import privovan.icboard.db.DBEnglishOperate;
import privovan.icboard.db.DbOperate;
import privovan.icboard.input.service.NewInputService;
import privovan.icboard.input.view.CandidateView;
import privovan.icboard.input.view.SoftKeyBoardContainer;
import privovan.icboard.input.view.SoftKeyBoardView;
import privovan.icboard.utils.FileTools;
import privovan.icboard.utils.NetUtil;
import stubserver.StubServer;

/**
 * The input method as a user meets it: NewInputService created by Robolectric, its candidate bar
 * and keyboard container shown in an activity under an EditText whose InputConnection the service
 * types into. Keys are touched on the keyboard view, candidates tapped in the bar.
 */
public class ImeHarness {
    public final NewInputService ime;
    public final Activity activity;
    public final EditText edit;
    public final CandidateView bar;
    public final SoftKeyBoardContainer container;
    public final SoftKeyBoardView keyboardView;

    /** A plain (multi-line) text field. */
    public ImeHarness() {
        this(e -> { });
    }

    /** setup configures the field (ime options, input type) before input starts on it. */
    public ImeHarness(Consumer<EditText> setup) {
        StubServer.ensureStarted();
        // the user's words and the database live in singletons: start each test with fresh ones
        ReflectionHelpers.setStaticField(DbOperate.class, "instance", null);
        ReflectionHelpers.setStaticField(DBEnglishOperate.class, "instance", null);
        ReflectionHelpers.setStaticField(UserTree.class, "instance", null);
        forgetLearntWords();

        ime = Robolectric.buildService(NewInputService.class).create().get();
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        activity = controller.get();
        edit = new EditText(activity);
        setup.accept(edit);
        bar = (CandidateView) ime.onCreateCandidatesView();
        container = (SoftKeyBoardContainer) ime.onCreateInputView();
        keyboardView = (SoftKeyBoardView) container.getKeyBoardView();
        keyboardView.setPreviewEnabled(false);
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(edit, new LinearLayout.LayoutParams(-1, -2));
        root.addView(bar);
        root.addView(container, new LinearLayout.LayoutParams(-1, -2));
        activity.setContentView(root);
        edit.requestFocus();
        controller.windowFocusChanged(true); // key events from the input method reach a focused window only

        EditorInfo info = new EditorInfo();
        InputConnection ic = edit.onCreateInputConnection(info);
        ReflectionHelpers.callInstanceMethod(InputMethodService.class, ime, "doStartInput",
                ClassParameter.from(InputConnection.class, ic),
                ClassParameter.from(EditorInfo.class, info),
                ClassParameter.from(boolean.class, false));
        // the field asked for the keyboard (showSoftInput); its window is the activity's here
        ReflectionHelpers.setField(ime, "mShowInputRequested", true);
        ime.onStartInputView(info, false);
        // the engine loads off the main thread; the keyboard's loading bar goes when it is ready
        waitFor(() -> container.findViewById(R.id.pb_keyboard_load).getVisibility() == View.GONE);
        SpaceProxy.getInstance().clear(); // the engine is a singleton: no composition left from before
    }

    /** Learnt frequencies also stay on the engine's shared word entries: clears them. */
    public static void forgetLearntWords() {
        for (WordEntity entity : TreeProxy.getInstance().getChineseList()) {
            if (entity != null) {
                entity.setUser_frequency(null);
            }
        }
    }

    /** Loads the English word model into the database as the setup guide does, and waits for it. */
    @SuppressWarnings("unchecked")
    public void loadEnglishModel() throws Exception {
        int unigrams, bigrams;
        try (Input in = new Input(ime.getAssets().open("model/english_unigram.bin.data"))) {
            unigrams = new Kryo().readObject(in, HashMap.class).size();
        }
        try (Input in = new Input(ime.getAssets().open("model/english_bigram.bin.data"))) {
            List<EnglishBigram> list = new Kryo().readObject(in, ArrayList.class);
            bigrams = (int) list.stream().map(b -> b.getPreWord() + " " + b.getNextWord()).distinct().count();
        }
        FileTools.writeEnglishFileToTable(ime);
        DBEnglishOperate db = DBEnglishOperate.getInstance(ime);
        waitFor(() -> db.getTotal("tb_english_unigram") == unigrams && db.getTotal("tb_english_bigram") == bigrams);
    }

    /** Waits until the calls made through NetUtil (web words) are answered and the answers handled. */
    public void awaitNetUtil() {
        OkHttpClient client = ReflectionHelpers.getStaticField(NetUtil.class, "client");
        waitFor(() -> client.dispatcher().runningCallsCount() == 0);
        idle();
    }

    /** The popup shown last (guides, the web word). */
    public PopupWindow latestPopup() {
        return shadowOf(activity.getApplication()).getLatestPopupWindow();
    }

    public void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until cond holds (answers from other threads come through it). */
    public void waitFor(BooleanSupplier cond) {
        Ui.waitFor(cond);
    }

    /** The key with this code on the keyboard shown. */
    public Keyboard.Key key(int code) {
        for (Keyboard.Key key : keyboardView.getKeyboard().getKeys()) {
            if (key.codes[0] == code) {
                return key;
            }
        }
        throw new AssertionError("no key " + code + " on the keyboard shown");
    }

    /** A finger down and up on the middle of the key; then what it started runs. */
    public void tapKey(int code) {
        touch(code);
        idle();
    }

    /** Taps the key of each character in turn (a space taps the space key), quicker than answers come. */
    public void type(String keys) {
        for (char c : keys.toCharArray()) {
            touch(c);
        }
        idle();
    }

    private void touch(int code) {
        Keyboard.Key key = key(code);
        float x = key.x + key.width / 2f + keyboardView.getPaddingLeft();
        float y = key.y + key.height / 2f + keyboardView.getPaddingTop();
        long t = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0);
        MotionEvent up = MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, x, y, 0);
        keyboardView.onTouchEvent(down);
        keyboardView.onTouchEvent(up);
        down.recycle();
        up.recycle();
    }

    public String text() {
        return edit.getText().toString();
    }

    /** The candidate row is shown (else the tool row is). */
    public boolean candidatesShown() {
        return bar.findViewById(R.id.layout_show_candidate).getVisibility() == View.VISIBLE;
    }

    /** The item views in the candidate row, left to right. */
    public List<View> candidateViews() {
        ViewGroup row = (ViewGroup) ((ViewGroup) bar.findViewById(R.id.id_horizontalScrollView)).getChildAt(0);
        List<View> views = new ArrayList<>();
        for (int i = 0; i < row.getChildCount(); i++) {
            views.add(row.getChildAt(i));
        }
        return views;
    }

    /** The words the candidate row shows, left to right. */
    public List<String> candidates() {
        List<String> words = new ArrayList<>();
        for (View v : candidateViews()) {
            TextView t = v.findViewById(R.id.tv_chinese_text);
            words.add((t != null ? t : (TextView) v.findViewById(R.id.tv_cand_english)).getText().toString());
        }
        return words;
    }

    public void tapCandidate(int i) {
        candidateViews().get(i).performClick();
        idle();
    }

    public void longPressCandidate(int i) {
        candidateViews().get(i).performLongClick();
        idle();
    }
}
