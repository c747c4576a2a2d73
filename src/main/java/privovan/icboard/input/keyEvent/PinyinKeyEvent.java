/*
 * Handles keys for pinyin typing: each letter goes to SpaceProxy, whose translation result fills
 * the candidate view, while the editor's composing text keeps the raw pinyin. A pick that the
 * proxy reports as leaving pinyin over keeps that rest composing and is added to selectWord. A
 * pick at position 0, or one that leaves nothing, completes the word, and the joined word is saved
 * to the database and to the proxy as a user word. After each letter the longest leading
 * candidates are posted to a server, and its reply is shown through mHandler as a web candidate on
 * the keyboard container.
 */
package privovan.icboard.input.keyEvent;

import android.inputmethodservice.InputMethodService;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.inputmethod.InputConnection;

import privovan.icboard.R;
import privovan.icboard.cutomListener.HttpCallBack;
import privovan.icboard.db.DbOperate;
import privovan.icboard.entity.Word;
import privovan.icboard.input.SpaceProxy;
import privovan.icboard.input.editor.NewInputEditor;
import privovan.icboard.input.service.NewInputService;
import privovan.icboard.input.view.CandidateView;
import privovan.icboard.input.view.SoftKeyBoardContainer;
import privovan.icboard.input.view.WebCandidateView;
import privovan.icboard.utils.ConstantValus;
import privovan.icboard.utils.NetUtil;
import privovan.icboard.utils.PinyinUtil;
import privovan.icboard.utils.PrefUtil;

import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;

public class PinyinKeyEvent extends BaseKeyEvent<Word> {



    private CandidateView mCandidateView;
    private DbOperate dbOperate;
    private SpaceProxy mSpaceProxy;

    private final Object syn = 1;
    public static boolean isLoadOver = true;

    /**
     * The picks made so far for the current input, joined; reset after a complete pick and when a
     * new input starts.
     */
    private Word selectWord;

    private WebCandidateView webCandidateView;
    private SoftKeyBoardContainer softKeyBoardContainer;

    //句子最大的一组词组
    private List<String> maxProSentence = new ArrayList<>();

    /**
     * Runs on the looper of the thread that creates this object, so the server reply from
     * NetUtil.post is shown there; 17 carries the reply and 18 a failure.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 17:
                    String webString = (String) msg.obj;
                    // An empty reply closes any web candidate that is open.
                    if (TextUtils.isEmpty(webString)) {
                        softKeyBoardContainer.closeWebCandidate();

                    } else if (mNewInputEditor.hasComposingText()) { // not for a word already ended
                        softKeyBoardContainer.showWebCandidate(webString, maxProSentence);
                    }
                    break;
                case 18:
                    if (softKeyBoardContainer != null){
                        softKeyBoardContainer.closeWebCandidate();
                    }
            }
        }
    };

    public PinyinKeyEvent(NewInputEditor newInputEditor, InputMethodService service) {
        super(newInputEditor, service);
        mSpaceProxy = SpaceProxy.getInstance();
        dbOperate = DbOperate.getInstance(service);

    }

    @Override
    public void setCandidateView(CandidateView candidateView) {

        this.mCandidateView = candidateView;
    }

    @Override
    public void setKeyContainer(SoftKeyBoardContainer softKeyContainer) {
        this.softKeyBoardContainer = softKeyContainer;

    }


    @Override
    protected void handleLeftMove(InputConnection connection) {

    }

    @Override
    protected void handleRightMove(InputConnection connection) {

    }


    @Override
    protected void handleOtherKey(int keyCode, InputConnection connection) {
        // The label key never enters the composing text: it shows the create guide if not yet
        // shown, then opens the label only when the proxy accepts the current pinyin.
        if (keyCode == ConstantValus.ADDLABEL) {
            boolean hasShow = PrefUtil.getBoolean(mService, ConstantValus.CREATE_LEADER, false);
            if (!hasShow) {
                softKeyBoardContainer.showLeaderView(R.layout.view_leader_create, ConstantValus.CREATE_LEADER);
            }

            String compo = mNewInputEditor.getComposingText();
            boolean isOpenICBoard = mSpaceProxy.openICboard(compo);
            if (mNewInputOpenOrOverListener != null && isOpenICBoard) {
                mNewInputOpenOrOverListener.openLabel();
            }

            return;
        }

        // These two codes commit the first candidate and then the key's own character.
        if (keyCode == 12290 || keyCode == 65292) {
            addFreqentLabel(connection, keyCode);
            return;
        }
        isLoadOver = false;
        ((NewInputService) mService).setCandidatesViewShown(true, true);
        // The candidate bar is already shown here; until the proxy is ready the key is dropped
        // without being composed.
        if (!mSpaceProxy.available()) {//未被初始化完毕不能使用
            return;
        }

        String input = mNewInputEditor.getComposingText();
        if (input.isEmpty()) {
            selectWord = null; // a new word: the part picks of one that space, enter or a mark ended stay out
        }
        // The proxy gets the composing text from before this key plus the key, and its result is
        // read before the editor's text is updated below.
        mSpaceProxy.insertPYCH(input, keyCode);  // 插入拼音
        //加载候选
        List<Word> candidates = mSpaceProxy.getTransResult();
        mCandidateView.notifyData(candidates);
        // The label is opened or closed to match the proxy after every key.
        if (mNewInputOpenOrOverListener != null) {
            if (!mSpaceProxy.isOpenICboard()) {
                mNewInputOpenOrOverListener.closeLabel();
            } else {
                mNewInputOpenOrOverListener.openLabel();
            }
        }
        // Uses the service's current connection, not the one passed in.
        mNewInputEditor.doComposingText(mService.getCurrentInputConnection(), keyCode);

        //判断出最大长度词组
        maxProSentence.clear();
        // Collects the leading candidates while each is at least as long as the one before and
        // stops at the first shorter one, e.g. lengths 3, 3, 2, 4 keep the first two; an empty
        // list still sends a request.
        int max = 0;
        for (Word word : candidates) {
            if (max > word.getChinese().length()) {
                break;
            }
            maxProSentence.add(word.getChinese());
            max = word.getChinese().length();

        }
        requestWebWord(maxProSentence);

    }

    private void requestWebWord(List<String> sentences) {
        // Each entry is followed by ';', so ["ab", "c"] is sent as "ab;c;" in the syllables field.
        StringBuilder builder = new StringBuilder();
        for (String s : sentences) {
            builder.append(s);
            builder.append(";");
        }
        FormBody reBody = new FormBody.Builder()
                .add("syllables", builder.toString())
                .build();
        // Reply and failure go through mHandler instead of touching the views from the callback.
        NetUtil.post(ConstantValus.REQUESTWEBWORD, reBody, new HttpCallBack() {
            @Override
            public void onSuccess(String result) {
                Message message = Message.obtain();
                message.what = 17;
                message.obj = result;
                mHandler.sendMessage(message);
            }

            @Override
            public void onFailure(String e) {
                mHandler.sendEmptyMessage(18);
            }
        });
    }

    @Override
    protected void handleDelete(InputConnection connection) {
        // Any web candidate is closed first, since it belongs to the text before the delete.
        if (softKeyBoardContainer != null) {
            softKeyBoardContainer.closeWebCandidate();
        }

        boolean hasComposingText = mNewInputEditor.hasComposingText();
        if (hasComposingText) {
            // Read before deleting, because the proxy is given the old text to remove its last
            // character.
            String compoText = mNewInputEditor.getComposingText();
            mNewInputEditor.deleteLastComposingChar(connection, 0);
            // When the delete empties the input, the proxy is cleared and the bar and label closed
            // instead of asking for candidates.
            if (!mNewInputEditor.hasComposingText()) {
                mSpaceProxy.clear();
                ((NewInputService) mService).setCandidatesViewShown(true, false);
                if (mNewInputOpenOrOverListener != null) {
                    mNewInputOpenOrOverListener.closeLabel();
                }

                return;
            }
            mSpaceProxy.removeLastCharacter(compoText);
            List<Word> transResult = mSpaceProxy.getTransResult();
            mCandidateView.notifyData(transResult);
            if (mNewInputOpenOrOverListener != null) {
                if (!mSpaceProxy.isOpenICboard()) {
                    mNewInputOpenOrOverListener.closeLabel();
                } else {
                    mNewInputOpenOrOverListener.openLabel();
                }
            }
            // Only an empty, non-null result hides the bar; a null result leaves it shown.
            if (transResult != null && transResult.size() == 0) {
                ((NewInputService) mService).setCandidatesViewShown(true, false);   //没有词汇的时候不显示候选栏
            } else {
                ((NewInputService) mService).setCandidatesViewShown(true, true);

            }
        } else {

            mService.sendDownUpKeyEvents(KeyEvent.KEYCODE_DEL);
        }
    }

    @Override
    protected void handleEnter(InputConnection connection) {

        if (softKeyBoardContainer != null) {
            softKeyBoardContainer.closeWebCandidate();
        }
        if (mNewInputEditor.hasComposingText()) {
            // Enter commits the raw pinyin and saves no user word.
            mNewInputEditor.commitComposingText(connection, mNewInputEditor.getComposingText());
            mNewInputEditor.clearComposingText(connection);
            mSpaceProxy.clear();
            mCandidateView.notifyData(null);
            ((NewInputService) mService).setCandidatesViewShown(true, false);

        } else {
            mService.sendKeyChar('\n');
        }
    }

    @Override
    protected void handleSpace(InputConnection connection) {
        if (softKeyBoardContainer != null) {
            softKeyBoardContainer.closeWebCandidate();

        }
        boolean hasComposition = mNewInputEditor.hasComposingText();
        if (hasComposition) {
            // Space commits the first shown candidate, or the raw pinyin when none is shown; no
            // user word is saved, and selectWord is left as it is.
            List<Word> transResults = mCandidateView.getWordList();
            if (transResults != null && transResults.size() > 0) {
                mNewInputEditor.commitComposingText(connection, transResults.get(0).getChinese());
            } else {
                mNewInputEditor.commitComposingText(connection, mNewInputEditor.getComposingText());
            }
            mSpaceProxy.clear();
            mCandidateView.notifyData(null);
            ((NewInputService) mService).setCandidatesViewShown(true, false);
            if (mNewInputOpenOrOverListener != null) {
                mNewInputOpenOrOverListener.closeLabel();
            }


        } else {
            // With nothing composed, a plain space is committed.
            mNewInputEditor.commitComposingText(connection, " ");
        }
        mNewInputEditor.clearComposingText(connection);

    }


    @Override
    public void onPick(InputConnection connection, Word currentWord, int selectWhich) {
        if (softKeyBoardContainer != null) {
            softKeyBoardContainer.closeWebCandidate();
        }
        // The pick is committed at once, whether or not it covers the whole input.
        mNewInputEditor.commitComposingText(connection, currentWord.getChinese());
        if (mNewInputOpenOrOverListener != null) {
            mNewInputOpenOrOverListener.closeLabel();
        }
        // Position 0 is taken as covering the rest of the input, so the proxy is not asked what is
        // left.
        if (selectWhich == 0) {
            onPickCompleteWord(connection, currentWord);
            return;
        }
        afterPick(connection, currentWord);
    }

    //选择一个词后，判断是否词组结束
    private void afterPick(InputConnection connection, Word currentWord) {
        // The proxy returns the pinyin still left after the picked word's node; an empty string
        // means the word is complete.
        String pyString = mSpaceProxy.onPick(currentWord.getFromNode());
        if (TextUtils.isEmpty(pyString)) {
            onPickCompleteWord(connection, currentWord);
        } else {
            List<Word> transResult = mSpaceProxy.getTransResult();
            //加载候选
            mCandidateView.notifyData(transResult);
            mNewInputEditor.doComposingText(connection, pyString);  //更新拼音栏目
            //记录选择的词，方便知道何时词结束写入数据库
            if (selectWord == null) {
                selectWord = new Word(currentWord.getChinese(), currentWord.getPinyin());
            } else {
                selectWord.setChinese(selectWord.getChinese() + currentWord.getChinese());
                selectWord.setPinyin(selectWord.getPinyin() + " " + currentWord.getPinyin());
            }
        }
    }

    //选完一个词组之后
    private void onPickCompleteWord(InputConnection connection, Word currentWord) {
        // The proxy is cleared first; the final piece is then joined to earlier picks as in
        // afterPick.
        mSpaceProxy.clear();
        if (currentWord != null) {
            if (selectWord == null) {
                selectWord = new Word(currentWord.getChinese(), currentWord.getPinyin());
            } else {

                selectWord.setChinese(selectWord.getChinese() + currentWord.getChinese());
                selectWord.setPinyin(selectWord.getPinyin() + " " + currentWord.getPinyin());

            }


            // Apostrophes become spaces, so "xi'an" is stored as "xi an".
            selectWord.setPinyin(selectWord.getPinyin().replaceAll("'", " "));
            //每pick一个完整的词组，自动更新到词库中
            updateSelectWord(selectWord);

        }
        // Reset so the next input starts a new word.
        selectWord = null;
        mNewInputEditor.clearComposingText(connection);
        mCandidateView.notifyData(null);
        ((NewInputService) mService).setCandidatesViewShown(true, false);

    }

    private void updateSelectWord(Word selectWord) {
        String chinese = selectWord.getChinese();
        // Two pinyin forms are stored: one passed through pinyinWithoutTone and the joined one as
        // is.
        String prePinyin = PinyinUtil.pinyinWithoutTone(
                selectWord.getPinyin());
        String postPinyin = selectWord.getPinyin();
        // The database write runs on a new thread so the key handler does not wait for it, while
        // the proxy gets the word on the calling thread right away.
        new Thread(() -> dbOperate
                .insertIntoSelectWordIntoTable(
                        chinese, prePinyin, postPinyin
                )).start();
        mSpaceProxy.insertUserEntity(chinese, prePinyin, postPinyin);

    }


    /**
     * Unlike onPick, the first candidate is committed directly here, so no user word is saved.
     */
    public void addFreqentLabel(InputConnection connection, int keyCode) {
        List<Word> candidates = mCandidateView.getWordList();
        if (candidates != null && candidates.size() != 0) {
            mNewInputEditor.commitComposingText(connection, candidates.get(0).getChinese());
        }
        if (mNewInputOpenOrOverListener != null) {
            mNewInputOpenOrOverListener.closeLabel();
        }
        mSpaceProxy.clear();
        mCandidateView.notifyData(null);
        mNewInputEditor.commitComposingText(connection, String.valueOf((char) keyCode));
        mNewInputEditor.clearComposingText(connection);
        ((NewInputService) mService).setCandidatesViewShown(true, false);

    }

    @Override
    public void escape(InputConnection connection) {
        // Empties candidates and composing text; selectWord stays until the next input starts.
        mCandidateView.notifyData(null);
        mNewInputEditor.doComposingText(connection, "");
        mSpaceProxy.clear();
        if (softKeyBoardContainer != null) {
            softKeyBoardContainer.closeWebCandidate();

        }
    }

    @Override
    public void onHandleDoubleClick() {
        super.onHandleDoubleClick();

    }

    @Override
    public void close(InputConnection ic) {
        // Clears the proxy and composing text and closes the label and any web candidate.
        mSpaceProxy.clear();
        mNewInputEditor.clearComposingText(ic);
        if (mNewInputOpenOrOverListener != null) {
            mNewInputOpenOrOverListener.closeLabel();
        }
        if (softKeyBoardContainer != null) {
            softKeyBoardContainer.closeWebCandidate();
        }

    }
}
