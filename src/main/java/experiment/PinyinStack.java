/*
 * Bounded stack of up to 20 entries, each pairing a pinyin string with a word and caching the
 * word's length. push returns false when full, and pop and getContent return null when empty, so
 * callers check return values instead of catching exceptions. getContent(index) counts from the
 * bottom, with index 0 being the first push.
 */
package experiment;

/**
 * Description : 拼音栈
 */
public class PinyinStack {
    private final int MAXLENGTH = 20;

    /**
     * 存放输入的拼音及对应的词
     */
    private Content[] contents = new Content[MAXLENGTH];
    private int top = 0;

    /**
     * 栈中存放的元素的信息
     */
    public class Content {
        String pinyin;
        String word;
        int length;
    }
    //压栈的方法
    public boolean push(String pinyin, String word) {
        if (top >= MAXLENGTH) return false;
        Content content = new Content();
        content.length = word.length();
        content.pinyin = pinyin;
        content.word = word;
        contents[top++] = content;
        return true;
    }
    //出栈的方法
    public Content pop() {
        if (top <= 0) return null;
        // The popped slot is not cleared; the next push overwrites it.
        return contents[--top];
    }

    public Content getContent() {
        if (top <= 0) return null;
        return contents[top-1];
    }

    public Content getContent(int index) {
        if (index < 0 || index >= top) {//如果下标不对劲
            return null;
        }
        return contents[index];
    }
    //返回栈的大小的方法
    public int size() {
        return top;
    }
    // 判断栈是否为空的方法
    public boolean isEmpty() {
        if (top == 0) return true;
        return false;
    }
}
