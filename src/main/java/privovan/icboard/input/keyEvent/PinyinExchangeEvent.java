/*
 * Turns typed text into Chinese candidates by sending it to RequestUtils.translate, from English
 * to Chinese, on a single-thread executor and showing each answer in the candidate view. Keys and
 * spaces build the composing text, and a text that was already answered is shown from wordMap
 * without a new request. A request starts at once only when no input is waiting; later inputs wait
 * in requestInputs. When an answer or a failure reaches mHandle, the newest waiting input is asked
 * and the older ones are dropped. Enter commits the typed text itself, while picking a candidate
 * commits its Chinese.
 */
package privovan.icboard.input.keyEvent;

import android.content.Context;
import android.inputmethodservice.InputMethodService;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.inputmethod.InputConnection;
import android.widget.Toast;

import privovan.icboard.R;
import privovan.icboard.Translate.RequestUtils;
import privovan.icboard.cutomListener.HttpCallBack;
import privovan.icboard.entity.Word;
import privovan.icboard.input.editor.NewInputEditor;
import privovan.icboard.input.service.NewInputService;
import privovan.icboard.input.view.CandidateView;
import privovan.icboard.input.view.SoftKeyBoardContainer;
import privovan.icboard.utils.ConstantValus;
import privovan.icboard.utils.NetUtil;
import privovan.icboard.utils.PinyinUtil;
import privovan.icboard.utils.PrefUtil;
import privovan.icboard.utils.ToastUtil;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PinyinExchangeEvent extends BaseKeyEvent<Word> {


    private CandidateView mCandidateView;
    /**
     * Added to the composing length to cut the search key; this class only ever sets it to 0, so
     * the key is the whole composing text, while a negative value such as -2 on "hello" would give
     * "hel".
     */
    private int moveTimes = 0; //记录当前字符串被移动的次数
    /**
     * Inputs waiting for a translation: updateMap starts a request only when this is empty and
     * then appends the input anyway, and mHandle drains it by asking only the newest entry.
     */
    private LinkedList<String> requestInputs = new LinkedList<>();

    /**
     * The what codes for mHandle are a translation, a failure other than a host lookup (a Word
     * with only the input), and a host lookup failure carrying a message string.
     */
    private static final int requestSuccessCode = 0;
    private static final int chineseErrorCode = 1;
    private static final int requestErrorCode = 2;

    /**
     * Length of the longest input whose answer was shown; an answer for a shorter input is stale
     * and not shown, e.g. after "hel" (3) is shown a late answer for "he" (2) is skipped.
     */
    private int maxLen = 0;
    /**
     * Built with the no-argument constructor, so it runs on the looper of the thread that creates
     * this object; the executor's callbacks post here so the view and the queue are not touched
     * from the executor thread.
     */
    private Handler mHandle = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case requestSuccessCode:
                    Word word = (Word) msg.obj;
                    int wordLen = word.getEnglish().length();
                    // Using >= lets an answer for an input of the same length replace the one
                    // shown.
                    if (wordLen >= maxLen) {
                        Log.d("request", "handleMessage: 请求成功");
                        wordMap.put(word.getEnglish(), Arrays.asList(word));
                        List<Word> currentData = wordMap.get(word.getEnglish());
                        mCandidateView.notifyData(currentData);
                        maxLen = wordLen;

                    }
                    // Drops the head, then asks only the newest waiting input and discards those
                    // in between, so fast typing costs one extra request instead of one per key.
                    requestInputs.poll();
                    if (!requestInputs.isEmpty()) {
                        String entry = requestInputs.pollLast();
                        requestInputs.clear();
                        request(entry);
                    }
                    break;
                case chineseErrorCode: //中文错误码
                    // Only newer input is asked next; the failed one is not asked again.
                    if (requestInputs.size() > 1) {
                        Log.d("request", "handleMessage: 3333333" );
                        String entry = requestInputs.pollLast();
                        requestInputs.clear();
                        request(entry);

                    } else {
                        Log.d("request", "handleMessage: 222222"+ requestInputs.size());
                        requestInputs.clear();
                        mCandidateView.notifyData(null); // ends the wait
                    }
                    break;
                case requestErrorCode:
                    // Sent only for a host lookup failure; the queue is cleared without asking for
                    // the newer inputs.
                    String error = (String) msg.obj;
                    if (error.length() > 0) {
                     Toast.makeText(mService,error,Toast.LENGTH_SHORT).show();
                    }
                    requestInputs.clear();
                    break;

            }
        }
    };
    //保存之前查找到的单词
    private Map<String, List<Word>> wordMap = new HashMap<>();
    /**
     * One thread, so submitted translations run one after another; delete, enter and close shut it
     * down, and the next updateMap builds a new one, while tasks already submitted still run.
     */
    private ExecutorService executors = Executors.newSingleThreadExecutor();


    public PinyinExchangeEvent(NewInputEditor newInputEditor, InputMethodService imeService) {
        super(newInputEditor, imeService);
        maxLen = 0;
    }

    @Override
    protected void handleLeftMove(InputConnection connection) {

    }

    @Override
    protected void handleRightMove(InputConnection connection) {

    }


    /**
     * 更新网络请求map
     */
    private void updateMap(String s) {
        // An empty key clears the candidates instead of asking for the empty string.
        if (s.length() <= 0) {
            mCandidateView.notifyData(null);
            return;
        }
        // A shut-down executor refuses new work, so a fresh one is made and maxLen reset, which
        // lets answers for the shorter text after a delete be shown again.
        if (executors.isShutdown()) {
            executors = Executors.newSingleThreadExecutor();
            maxLen = 0;
        }
        // The input is appended whether or not a request started, so the handler can see that
        // newer input came in while one was running.
        if (requestInputs.size() == 0 && s != null) {
            request(s);

        }
        requestInputs.offer(s);
    }

    private void request(String requestString) {
        Log.d("request", "request: "+requestString);
        // Skipped when the executor is shut down, so no wait is shown for a request that cannot
        // run.
        if (requestString != null && !executors.isShutdown()) {
            RequestEnglishWork work = new RequestEnglishWork(requestString);
            mCandidateView.showWait();
            executors.submit(work);
        }
    }

    @Override
    public void setCandidateView(CandidateView candidateView) {
        this.mCandidateView = candidateView;
    }

    @Override
    public void setKeyContainer(SoftKeyBoardContainer softKeyContainer) {
        boolean hasShow = PrefUtil.getBoolean(mService, ConstantValus.TRANSLATE_LEADER, false);
        if (!hasShow) {
            softKeyContainer.showLeaderView(R.layout.view_leader_translate, ConstantValus.TRANSLATE_LEADER);
        }
    }

    @Override
    protected void handleOtherKey(int keyCode, InputConnection connection) {
        // Every other key needs the network; without it a toast is shown and the key is neither
        // composed nor looked up.
        ConnectivityManager cm = (ConnectivityManager) mService.getSystemService(Context.CONNECTIVITY_SERVICE);

        if (!NetUtil.netWorkIsAvailable(cm)) {
            ToastUtil.show(R.string.net_un_available_en, R.string.net_un_available_zh, mService);
            return;
        }
        // These two codes are committed as single characters after the first candidate, through
        // addFreqentLabel.
        if (keyCode == 12290 || keyCode == 65292) {
            addFreqentLabel(connection, keyCode);
            return;
        }

        mNewInputEditor.doComposingText(connection, keyCode);
        // Sends one left-arrow event per moved character, none while moveTimes is 0.
        leftMove(Math.abs(moveTimes));
        String textBeforeCursor = mNewInputEditor.getComposingText();
        String searchKey = textBeforeCursor.substring(0, textBeforeCursor.length() + moveTimes);

        // A text already answered is shown from the cache with no request.
        if (wordMap.containsKey(searchKey)) {
            mCandidateView.notifyData(wordMap.get(searchKey));
        } else {
            updateMap(searchKey);
        }
        ((NewInputService) mService).setCandidatesViewShown(true, true);
    }

    @Override
    protected void handleDelete(InputConnection connection) {
        boolean hasComposingText = mNewInputEditor.hasComposingText();
        if (hasComposingText) {
            // Lowers the bar so an answer for the shorter text can show; shutting the executor
            // makes the next updateMap build a new one and reset maxLen to 0.
            maxLen -= 1;
            executors.shutdown();
            mNewInputEditor.deleteLastComposingChar(connection, moveTimes);
            leftMove(Math.abs(moveTimes));
            // The trimmed text is the key, so a trailing space from handleSpace is left out, e.g.
            // deleting "w" from "hello w" looks up "hello".
            String value = mNewInputEditor.getComposingText().trim();
            String searchKey = value.substring(0, value.length() + moveTimes);
            if (wordMap.containsKey(searchKey)) {
                mCandidateView.notifyData(wordMap.get(searchKey));
            } else {
                updateMap(searchKey);
            }
            if (mNewInputEditor.hasComposingText()) {
                ((NewInputService) mService).setCandidatesViewShown(true, true);
            } else {
                ((NewInputService) mService).setCandidatesViewShown(true, false);
            }

        } else {
            // With nothing composed the delete goes to the editor, and the cache and length bar
            // are reset.
            wordMap.clear();
            mService.sendDownUpKeyEvents(KeyEvent.KEYCODE_DEL);
            maxLen = 0;
        }
    }

    @Override
    protected void handleEnter(InputConnection connection) {
        if (mNewInputEditor.hasComposingText()) {
            // Enter commits the typed text as is, not its translation.
            mNewInputEditor.commitComposingText(connection, mNewInputEditor.getComposingText());
            mNewInputEditor.clearComposingText(connection);
            executors.shutdown();
            maxLen = 0;
            ((NewInputService) mService).setCandidatesViewShown(true, false);

        } else {
            mService.sendKeyChar('\n');
        }
    }

    @Override
    protected void handleSpace(InputConnection connection) {
        // The space becomes part of the composing text, so phrases such as "good morning" are
        // looked up whole; this path has no network check.
        mNewInputEditor.doComposingText(connection, ' ');

        String searchKey = mNewInputEditor.getComposingText();
        if (!TextUtils.isEmpty(searchKey)) {
            if (wordMap.containsKey(searchKey)) {
                mCandidateView.notifyData(wordMap.get(searchKey));
            } else {
                updateMap(searchKey);
            }
        }
    }

    @Override
    public void escape(InputConnection connection) {
        // Clears the composing text and all lookup state but leaves the executor running.
        mNewInputEditor.clearComposingText(mService.getCurrentInputConnection());
        moveTimes = 0;
        mNewInputEditor.doComposingText(connection, "");
        wordMap.clear();
        requestInputs.clear();
        maxLen = 0;
    }

    @Override
    public void onPick(InputConnection connection, Word candidate, int position) {
        // Emptying the queue first means answers still on their way start no further requests.
        requestInputs.clear();
        maxLen = 0;
        // Commits the Chinese of the picked candidate in place of the typed text.
        mNewInputEditor.commitComposingText(connection, candidate.getChinese());

        mNewInputEditor.clearComposingText(connection);
        AfterPickFind();

    }

    private void AfterPickFind() {      //  每次拾取之后让候选栏菜单消失在底下!
        // Clearing the cache keeps answers for the last word out of the next one.
        wordMap.clear();
        moveTimes = 0;
        mCandidateView.notifyData(null);
        ((NewInputService) mService).setCandidatesViewShown(true, false);

    }

    private void leftMove(int times) {

        for (int i = 0; i < times; i++) {
            mService.sendDownUpKeyEvents(KeyEvent.KEYCODE_DPAD_LEFT);
        }
    }

    public void addFreqentLabel(InputConnection connection, int keyCode) {
        // The first candidate, if any, is picked through onPick, then the key's own character is
        // committed after it.
        List<Word> candidates = mCandidateView.getWordList();
        if (candidates != null && candidates.size() != 0) {
            onPick(connection, candidates.get(0), 0);
        }
        mCandidateView.notifyData(null);
        mNewInputEditor.commitComposingText(connection, String.valueOf((char) keyCode));
        mNewInputEditor.clearComposingText(connection);

    }

    @Override
    public void close(InputConnection connection) {
        mNewInputEditor.clearComposingText(connection);
        // Only the executor is shut here; the queue and cache stay until the next escape or pick.
        executors.shutdown();
        maxLen = 0;
    }

    /**
     * Runs one translation on the executor thread and reports back only through mHandle messages.
     */
    private class RequestEnglishWork implements Runnable {
        private String input; // 待请求的英文词组信息
        private Word word;

        private String exceptionInfo; //网络错误提示

        public RequestEnglishWork(String input) {
            this.input = input;
        }

        @Override
        public void run() {
            Log.d("request", "run: 开始请求");
            try {
                // The callback turns the result into a Word holding the input, the Chinese and its
                // pinyin, or into a failure code for mHandle.
                RequestUtils.translate(input, "en", "zh", new HttpCallBack() {
                    @Override
                    public void onSuccess(String response) {
                        word = new Word();
                        word.setEnglish(input);
                        word.setChinese(response);
                        word.setPinyin(PinyinUtil.ToPinyin(response));
                        Message message = Message.obtain();
                        message.what = requestSuccessCode;
                        message.obj = word;
                        mHandle.sendMessage(message);

                    }

                    @Override
                    public void onFailure(String e) {
                        // A failed host lookup is reported as a network failure with a message;
                        // any other failure, including a null message, counts as no translation
                        // for this input.
                        if (e != null && e.contains("Unable to resolve host")) {
                            exceptionInfo = "网络连接失败";
                            Message message = Message.obtain();
                            message.what = requestErrorCode;
                            message.obj = exceptionInfo;
                            mHandle.sendMessage(message);

                        } else {
                            word = new Word();
                            word.setEnglish(input);
                            Message message = Message.obtain();
                            message.what = chineseErrorCode;
                            message.obj = word;
                            mHandle.sendMessage(message);

                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
