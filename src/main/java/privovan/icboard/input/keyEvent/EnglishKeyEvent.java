/*
 * Handles English letter keys. It builds a word in the shared editor, looks up completions in the
 * English word database and shows them in the candidate bar, with the typed text first. Committing
 * a word with space or a pick records its usage on a background thread and fills the bar with
 * words that followed it; the word is kept in preEnglish, so the next commit also records the
 * pair. Delete with no composition pulls the word before the cursor back into composition.
 * setCandidateView must be called before typing starts, since the letter, delete, space and pick
 * paths use mCandidateView directly.
 */
package privovan.icboard.input.keyEvent;

import android.inputmethodservice.InputMethodService;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.inputmethod.InputConnection;

import privovan.icboard.db.DBEnglishOperate;
import privovan.icboard.input.editor.NewInputEditor;
import privovan.icboard.input.service.NewInputService;
import privovan.icboard.input.view.CandidateView;

import java.util.List;

/**
 * 英语下发事件处理器
 */
public class EnglishKeyEvent extends BaseKeyEvent<String> {

    /**
     * 记录上一个单词，准备找Bigram
     */
    private String preEnglish = null;
    /**
     * 移动光标次数
     */
    private int moveTimes = 0;
    /**
     * 候选栏
     */
    private CandidateView mCandidateView;

    /**
     * 操作数据库
     */
    private final DBEnglishOperate mOp;

    public EnglishKeyEvent(NewInputEditor editor, InputMethodService service) {
        super(editor, service);
        // The database helper is obtained once and used by every lookup and count update.
        mOp = DBEnglishOperate.getInstance(service);
    }

    @Override
    public void setCandidateView(CandidateView candidateView) {
        this.mCandidateView = candidateView;
    }

    @Override
    protected void handleOtherKey(int primaryCode, InputConnection ic) {
        // A '.' or ',' typed between words is committed directly and shows no candidates.
        if ((primaryCode == '.' || primaryCode == ',') && !mNewInputEditor.hasComposingText()) {
            //若在没有组合语的情况下，遇见'.'、','不显示候选栏
            mNewInputEditor.commitComposingText(ic, "" + (char) primaryCode);
            // The punctuation becomes the previous word, so the next word commits the pair (".",
            // word).
            preEnglish = "" + (char) primaryCode;
        } else {
            //英语在有其他text的情况下，自动添加空格
            if (!mNewInputEditor.hasComposingText()) {
                //判断是否要添加空格
                if (mNewInputEditor.addSpace(ic)) {
                    // Only a new word gets a leading space, and only if addSpace allows it. For
                    // example, typing 'w' after "hello" gives "hello w".
                    mNewInputEditor.commitComposingText(ic, " ");
                }
            }
            //拼接字符串
            mNewInputEditor.doComposingText(ic, primaryCode);
            //显示候选栏
            ((NewInputService) mService).setCandidatesViewShown(true, true);
            //其他按键，则开启候选词显示
            String composingText = mNewInputEditor.getComposingText();
            // The returned list must be modifiable, because the typed text is inserted into it
            // next.
            List<String> list = mOp.findEnglishWordUnigram(composingText);
            // Index 0 holds the raw input, so the user can keep exactly what they typed.
            list.add(0, composingText);
            mCandidateView.notifyEnglishData(list);
        }
    }

    private void leftMove(int leftMoveTimes) {
        for (int index = 0; index < leftMoveTimes; index++) {
            // One press is sent per step.
            mService.sendDownUpKeyEvents(KeyEvent.KEYCODE_DPAD_LEFT);
        }
    }


    @Override
    protected void handleDelete(InputConnection ic) {
        //若有关联性文字
        if (mNewInputEditor.hasComposingText()) {
            //则对组合语中字符一个一个删除，但是记录光标不会移动，moveTimes代表当前光标所在的composingText今后的位置,为负数
            //当移动光标到单词最前，应该多按一次，正常删除义务
            mNewInputEditor.deleteLastComposingChar(ic, moveTimes);
            String lastEnglish = mNewInputEditor.getComposingText().trim();
            // moveTimes is zero or negative and trims the lookup key from the end. With 0 and
            // buffer "hel" reduced to "he", the lookup key is "he".
            String willFind = lastEnglish.substring(0, lastEnglish.length() + moveTimes);
            //查找字符串,找Unigram
            List<String> list = mOp.findEnglishWordUnigram(willFind);
            //初始值为用户输入的东西
            list.add(0, mNewInputEditor.getComposingText());
            mCandidateView.notifyEnglishData(list);
            //判断是否要继续显示候选词
            if (mNewInputEditor.hasComposingText()) {
                ((NewInputService) mService).setCandidatesViewShown(true, true);
            } else {
                ((NewInputService) mService).setCandidatesViewShown(true, false);
            }
            //若无关联的组合语言
        } else {
            //一直删除字母到单词前面
            String english = ic.getTextBeforeCursor(100, 0).toString();
            //此时已经删除光了单词，丢出文字
            if (english.length() == 1) {
                // Only one character remains, so it is deleted with a key event and candidates are
                // hidden.
                mService.sendDownUpKeyEvents(KeyEvent.KEYCODE_DEL);
                //此时是空的有可能只有一个删除
                ((NewInputService) mService).setCandidatesViewShown(true, false);
            } else if (!TextUtils.isEmpty(english) && !english.endsWith(" ")) {
                // Takes the last word without its final letter. For example, "say hello" gives
                // lastIndexOf(' ') = 3 and substring(4, 8) = "hell". With no space the index is
                // -1, so the word starts at 0. At most 100 characters are read.
                english = english.substring(english.lastIndexOf(' ') + 1, english.length() - 1);
                // Removes the whole word, "hello", which is 4 + 1 characters, so the shortened
                // word can return as composing text.
                ic.deleteSurroundingText(english.length() + 1, 0);//删除该单词
                //将单词放入给候选栏重新选择
                mNewInputEditor.setComposingText(english);
                // Shows "hell" in the editor as the new composition.
                mNewInputEditor.doComposingText(ic, english);
                List<String> list = mOp.findEnglishWordUnigram(english);
                // Unlike the typing path, no raw-input entry is put in front of the lookup
                // results.
                mCandidateView.notifyEnglishData(list);
                ((NewInputService) mService).setCandidatesViewShown(true, true);
            } else {
                //single delete
                mService.sendDownUpKeyEvents(KeyEvent.KEYCODE_DEL);
                ((NewInputService) mService).setCandidatesViewShown(true, false);
            }
        }
    }

    @Override
    protected void handleEnter(InputConnection ic) {
        //判断当前是否存在组合语
        if (mNewInputEditor.hasComposingText()) {
            // Enter commits the word exactly as typed: no capitalisation, no trailing space and no
            // usage count.
            mNewInputEditor.commitComposingText(ic, mNewInputEditor.getComposingText());
            //复原
            mNewInputEditor.clearComposingText(ic);
            // This overload only resets the state and hides candidates; it does no bigram lookup.
            AfterPickFind(ic);
        } else {
            //发送换行符
            mService.sendKeyChar('\n');
        }
    }

    @Override
    protected void handleSpace(InputConnection ic) {
        //是否有composingText
        if (mNewInputEditor.hasComposingText()) {
            String composingText = mNewInputEditor.getComposingText();
            //是否在特定的场景下开启首字母大写模式
            if (mNewInputEditor.toUpperFirstCase(ic)) {
                // toUpperFirstCase runs before the commit, while the composition is still in the
                // editor, so its read of length + 2 characters covers the word and the text before
                // it.
                mNewInputEditor.commitComposingText(ic, toUpperFirstWord(composingText) + " ");
            } else {
                mNewInputEditor.commitComposingText(ic, composingText + " ");
            }
            // Records a unigram count for the committed word.
            updateEnglishCount(composingText);
            //响应preEnglish内显示的bigram，更新权值
            if (preEnglish != null) {
                // The pair is skipped when the same word repeats, as in "the the".
                if (!preEnglish.equals(composingText)) {
                    updateEnglishCount(preEnglish, composingText);
                }
            }
            // Replaces the candidates with the words that followed this one and makes it
            // preEnglish.
            AfterPickFind(ic, composingText);
            mNewInputEditor.clearComposingText(ic);
        } else {
            //没有composingText则正常插入空格
            mNewInputEditor.commitComposingText(ic, " ");
        }

    }

    @Override
    public void onPick(InputConnection ic, String pickWord, int position) {
        //更新单词权值
        updateEnglishCount(pickWord);
        //判断是否要添加空格
        if (!mNewInputEditor.hasComposingText()) {
            //判断是否要添加空格
            if (mNewInputEditor.addSpace(ic)) {
                // A pick adds no trailing space; the next letter key's addSpace check inserts one.
                mNewInputEditor.commitComposingText(ic, " ");
            }
        }
        //响应preEnglish内显示的bigram，更新权值
        if (preEnglish != null) {
            if (!preEnglish.equals(pickWord)) {
                // The pair count is updated in the same order as for space: previous word first,
                // then the picked one.
                updateEnglishCount(preEnglish, pickWord);
            }
        }
        if (mNewInputEditor.toUpperFirstCase(ic)) {
            // The composing region is still active here, so the commit replaces it with the picked
            // word.
            mNewInputEditor.commitComposingText(ic, toUpperFirstWord(pickWord));
        } else {
            mNewInputEditor.commitComposingText(ic, pickWord);
        }
        mNewInputEditor.clearComposingText(ic);
        // Starts the next-word suggestions for the picked word.
        AfterPickFind(ic, pickWord);

    }

    /**
     * 首字母大写
     */
    private String toUpperFirstWord(String text) {
        // text must be non-empty, because index 0 is read.
        char[] wordToCharArray = text.toCharArray();
        int length = wordToCharArray.length;
        String word = "";
        if (wordToCharArray[0] >= 'a' && wordToCharArray[0] <= 'z') {
            // Only ASCII a–z is shifted by 32 to upper case, for example 'h' (104) to 'H' (72);
            // other first characters stay as they are.
            wordToCharArray[0] = (char) (wordToCharArray[0] - 32);
        }
        for (int i = 0; i < length; i++) {
            word = word + wordToCharArray[i];
        }
        return word;
    }

    /**
     * 在后台线程更新权值：
     * 一个单词时更新该单词的unigram，两个单词时更新上一个单词和当前单词的bigram
     *
     * @param preBigramWord 单词
     */
    private void updateEnglishCount(final String... preBigramWord) {
        // Each call starts its own thread, so database writes do not delay key handling. One
        // argument updates a unigram; two update the pair (previous, current).
        new Thread() {
            @Override
            public void run() {
                if (preBigramWord.length == 1) {
                    mOp.updateEnglishUnigram(preBigramWord[0]);
                } else {
                    mOp.updateEnglishBigram(preBigramWord[0], preBigramWord[1]);
                }
            }
        }.start();
    }

    /**
     * 选择之后,配合英语的的候选词已经选择了对应单词，所以只要clear composingText并且setCandidatesViewShown(true,false)
     */
    private void AfterPickFind(InputConnection inputConnection) {
        //重置
        moveTimes = 0;
        //清空当前单词
        mNewInputEditor.clearComposingText(inputConnection);
        //关闭候选词
        ((NewInputService) mService).setCandidatesViewShown(true, false);
    }

    /**
     * 选择之后,开启联想模式，将前一个单词存入，开始显示对应的BigramUnigram
     *
     * @param lastBigramWord 上一个单词
     */
    private void AfterPickFind(InputConnection inputConnection, String lastBigramWord) {
        //重置
        moveTimes = 0;
        //清空当前单词
        mNewInputEditor.clearComposingText(inputConnection);
        //正常空格，开始找Bigram,让候选词组更新为bigram,并且更新preEnglish
        List<String> bigramList = mOp.findEnglishWordBigram(lastBigramWord);
        // Remembered so that the next committed word records a pair with this one.
        this.preEnglish = lastBigramWord;
        // The raw-input entry is not added; the bar shows only the words that followed.
        mCandidateView.notifyEnglishData(bigramList);
    }

    @Override
    public void escape(InputConnection ic) {
        // The buffer and the display are cleared.
        mNewInputEditor.clearComposingText(ic);
        mNewInputEditor.clearComposingText(ic);
        //清空即重置
        preEnglish = null;
        //关闭候选词
        ((NewInputService) mService).setCandidatesViewShown(true, false);
    }

    @Override
    protected void handleLeftMove(InputConnection ic) {

    }

    @Override
    protected void handleRightMove(InputConnection ic) {

    }

    @Override
    public void close(InputConnection ic) {
    }


}
