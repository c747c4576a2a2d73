/*
 * Holds the letters being typed (the composing buffer) and mirrors them into the editor through an
 * InputConnection as composing text. Key handlers append, replace, delete or clear the buffer, and
 * showComposingText then pushes the whole buffer to the editor. commitComposingText writes final
 * text and leaves the buffer untouched, so callers clear the buffer afterwards. toUpperFirstCase
 * and addSpace read text before the cursor, with the amount sized from the buffer length, to
 * decide capitalisation and spacing.
 */
package privovan.icboard.input.editor;

import android.view.inputmethod.InputConnection;

/**
 * 输入管理编辑器
 */
public class NewInputEditor {

    /**
     * 对应的英文或拼音字符
     */
    private StringBuilder composingText = new StringBuilder();

    /**
     * 返回切割空格后的字符
     */
    public String getComposingText() {
        //可能会有空格，直接使用trim切割空格
        return composingText.toString().trim();
    }

    /**
     * 添加composingText，展示在用户的拼音区
     */
    private void showComposingText(InputConnection inputConnection) {
        // With no connection the buffer is still changed; only the on-screen display is skipped.
        if (inputConnection != null) {
            // A positive cursor position of 1 leaves the cursor just after the composing text.
            inputConnection.setComposingText(composingText.toString(), 1);
        }
    }

    /**
     * 判断是否要首字母大写
     */
    public boolean toUpperFirstCase(InputConnection inputConnection) {
        int length = composingText.toString().length();
        // The composing text sits just before the cursor, so reading length + 2 also takes in the
        // two characters before it. For example, buffer "he" with ". he" before the cursor reads
        // ". he" and gives '.' as the first character.
        String preCursor = inputConnection.getTextBeforeCursor(length + 2, 0).toString();
        // With nothing before the cursor there is no first character: the word starts the field.
        if (preCursor.isEmpty()) {
            return true;
        }
        char first = preCursor.charAt(0);
        // The text is too short when the word is at or near the start of the field. For example,
        // buffer "hi" with only "hi" before the cursor gives 2 < 3, so the result is true.
        return preCursor.length() < length + 1 || first == '?' || first == '.'
                || first == '?' || first == '!'
                || first == '\n';
    }

    /**
     * 测试是否需要添加空格
     * 前面是换行、空格或'，则不添加
     */
    public boolean addSpace(InputConnection inputConnection) {
        boolean isAdd = true;
        int length = composingText.toString().length();
        // English callers pass an empty buffer here, so this reads just the one character before
        // the cursor; "hello|" gives "o", and a space is added.
        String preCursor = inputConnection.getTextBeforeCursor(length + 1, 0).toString();
        //前面有空格，换行，撇号则不添加空格
        if (preCursor.equals("\n") || preCursor.startsWith(" ") || preCursor.startsWith("'")) {
            isAdd = false;
            //为空也不添加
        } else if (preCursor.length() < length + 1) {
            // Fewer characters than were asked for means the cursor is at the start of the field.
            isAdd = false;
        }
        return isAdd;
    }


    /**
     * delete一个字符
     */
    public void deleteLastComposingChar(InputConnection inputConnection, int lastPosition) {
        // lastPosition is an offset of zero or less from the end: 0 removes the last character and
        // -1 removes the one before it. The guard stops a negative index.
        if (composingText.length() + lastPosition > 0) {
            composingText.deleteCharAt(composingText.length() + lastPosition - 1);
        }
        // The display is refreshed even when nothing was deleted.
        showComposingText(inputConnection);
    }

    /**
     * 清除composingText
     */
    public void clearComposingText(InputConnection inputConnection) {
        // An empty buffer sends nothing to the editor.
        if (hasComposingText()) {
            composingText.setLength(0);
            showComposingText(inputConnection);
        }
    }

    /**
     * 添加字符
     */
    public void setComposingText(String text) {
        // The buffer is replaced but the display is not updated; doComposingText does both.
        composingText.setLength(0);
        composingText.append(text);
    }

    /**
     * 是否有字符
     */
    public boolean hasComposingText() {
        return composingText.length() > 0;
    }

    /**
     * inputConnection添加字符
     */
    public void commitComposingText(InputConnection inputConnection, CharSequence text) {
        // The batch makes the commit a single editor update.
        inputConnection.beginBatchEdit();
        // Committing replaces any active composing region with the given text.
        inputConnection.commitText(text, 1);
        inputConnection.endBatchEdit();
    }

    /**
     * 展示字符
     */
    public void doComposingText(InputConnection inputConnection, int keyCode) {
        // keyCode is cast straight to a char, so it must be a character code such as 'a'.
        composingText.append((char) keyCode);
        showComposingText(inputConnection);
    }

    /**
     * 展示字符
     */
    public void doComposingText(InputConnection inputConnection, String text) {
        // Same replacement as setComposingText, followed by a display refresh.
        composingText.setLength(0);
        composingText.append(text);
        showComposingText(inputConnection);
    }
}
