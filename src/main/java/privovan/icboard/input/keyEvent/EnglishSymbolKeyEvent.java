/*
 * Handles the English symbol keyboard. With no composition a symbol is committed at once. When the
 * shared editor already holds composing text, the symbol is appended and the whole composition is
 * offered as the only candidate. Space, enter and picks commit the composition and hide
 * candidates; nothing is looked up or counted, unlike the letter handler.
 */
package privovan.icboard.input.keyEvent;

import android.inputmethodservice.InputMethodService;
import android.view.KeyEvent;
import android.view.inputmethod.InputConnection;

import privovan.icboard.input.editor.NewInputEditor;
import privovan.icboard.input.service.NewInputService;
import privovan.icboard.input.view.CandidateView;

import java.util.Arrays;
import java.util.List;

/**
 * 英语下的符号事件处理器
 */
public class EnglishSymbolKeyEvent extends BaseKeyEvent<String> {

    /**
     * 候选栏
     */
    private CandidateView mCandidateView;

    public EnglishSymbolKeyEvent(NewInputEditor editor, InputMethodService service) {
        // No database helper is needed, because candidates come only from the composition.
        super(editor, service);
    }

    @Override
    public void setCandidateView(CandidateView candidateView) {
        this.mCandidateView = candidateView;
    }

    @Override
    protected void handleOtherKey(int primaryCode, InputConnection ic) {
        //判断当前是否存在composingText
        if (mNewInputEditor.hasComposingText()) {
            // The symbol is appended by rebuilding the buffer from its trimmed contents.
            mNewInputEditor.setComposingText(mNewInputEditor.getComposingText() + (char) primaryCode);
            // Shows the new buffer in the editor.
            mNewInputEditor.doComposingText(ic, mNewInputEditor.getComposingText());
            String symbol = mNewInputEditor.getComposingText();
            // A single-element, fixed-size list, so the bar offers only the composition itself.
            List<String> list = Arrays.asList(symbol);
            mCandidateView.notifyEnglishData(list);
        } else {
            // A lone symbol goes straight to the editor.
            mNewInputEditor.commitComposingText(ic, (char) primaryCode + "");
        }
    }

    @Override
    public void onPick(InputConnection ic, String pickWord, int position) {
        //没有组合语时先添加空格
        if (!mNewInputEditor.hasComposingText()) {
            // Unlike the letter handler, a space is committed without an addSpace check.
            mNewInputEditor.commitComposingText(ic, " ");
        }
        //是否需要首字母大写,eg:第一个字母为英文，换行键
        if (mNewInputEditor.toUpperFirstCase(ic)) {
            // toUpperFirstCase runs with the composition still in the editor, and the pick is
            // committed without a trailing space.
            mNewInputEditor.commitComposingText(ic, toUpperFirstWord(pickWord));
        } else {
            mNewInputEditor.commitComposingText(ic, pickWord);
        }
        //复原
        mNewInputEditor.clearComposingText(ic);
        // Clearing here means the next key starts with an empty buffer.
        mNewInputEditor.clearComposingText(ic);
        //关闭候选词
        ((NewInputService) mService).setCandidatesViewShown(true, false);
    }

    /**
     * 首字母大写
     */
    private String toUpperFirstWord(String text) {
        char[] wordToCharArray = text.toCharArray();
        int length = wordToCharArray.length;
        String word = "";
        if (wordToCharArray[0] >= 'a' && wordToCharArray[0] <= 'z') {
            // Only ASCII a–z is shifted by 32; symbols and digits stay as they are.
            wordToCharArray[0] = (char) (wordToCharArray[0] - 32);
        }
        for (int i = 0; i < length; i++) {
            word = word + wordToCharArray[i];
        }
        return word;
    }


    @Override
    protected void handleDelete(InputConnection ic) {
        //若有关联性文字
        if (mNewInputEditor.hasComposingText()) {
            //对组合语中字符一个一个删除
            mNewInputEditor.deleteLastComposingChar(ic, 0);
            String lastEnglish = mNewInputEditor.getComposingText();
            // The remaining text, which may be empty, becomes the only candidate.
            List<String> list = Arrays.asList(lastEnglish);
            mCandidateView.notifyEnglishData(list);
            //判断是否要继续显示候选词
            if (mNewInputEditor.hasComposingText()) {
                ((NewInputService) mService).setCandidatesViewShown(true, true);
            } else {
                ((NewInputService) mService).setCandidatesViewShown(true, false);
            }
        } else {
            //正常删除
            mService.sendDownUpKeyEvents(KeyEvent.KEYCODE_DEL);
            ((NewInputService) mService).setCandidatesViewShown(true, false);
        }
    }

    @Override
    protected void handleEnter(InputConnection ic) {
        //判断当前是否存在组合语
        if (mNewInputEditor.hasComposingText()) {
            // Enter commits the composition as typed, with no capitalisation.
            mNewInputEditor.commitComposingText(ic, mNewInputEditor.getComposingText());
            //复原
            mNewInputEditor.clearComposingText(ic);
            ((NewInputService) mService).setCandidatesViewShown(true, false);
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
                // Unlike the letter handler, space commits the composition without adding a space
                // after it.
                mNewInputEditor.commitComposingText(ic, toUpperFirstWord(composingText));
            } else {
                mNewInputEditor.commitComposingText(ic, composingText);
            }
            //复原
            mNewInputEditor.clearComposingText(ic);
            mNewInputEditor.clearComposingText(ic);
            ((NewInputService) mService).setCandidatesViewShown(true, false);
        } else {
            //没有composingText则正常插入空格
            mNewInputEditor.commitComposingText(ic, " ");
        }
    }

    @Override
    public void escape(InputConnection ic) {
        // Clears the buffer and display; this handler keeps no previous-word state.
        mNewInputEditor.clearComposingText(ic);
        mNewInputEditor.clearComposingText(ic);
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
