/*
 * A single lazily created instance forwards input-method calls to one SentenceGeneration. These
 * cover pinyin and key input, removing characters, building candidate words, picking a candidate,
 * adding user words and clearing state. Every caller of getInstance gets the same object and so
 * shares the same SentenceGeneration state.
 */
package privovan.icboard.input;

import android.content.Context;

import experiment.SentenceGeneration;
import experiment.WordGrid;

import privovan.icboard.entity.Word;

import java.util.List;

public class SpaceProxy {

    private static SpaceProxy instance = null;

    private SentenceGeneration sentenceGeneration;

    private SpaceProxy() {

    }

    public static SpaceProxy getInstance() {
        if (instance == null) {
            instance = new SpaceProxy();
            // initICboard runs before the instance is returned, so sentenceGeneration is set on
            // every instance that getInstance hands out.
            instance.initICboard();
        }
        return instance;
    }

    private void initICboard() {
        sentenceGeneration = new SentenceGeneration();
    }

    /**
     * 开启安卓输入法调用词树路径设置
     */
    public void initUserTree(Context context) {
        sentenceGeneration.initUserWord(context);
    }

    public List<String> insertPYCH(String pinyin, int keyCode) {
        // keyCode is narrowed to char, so values outside 0..65535 wrap; 65536 becomes 0.
        return sentenceGeneration.insertPYCH(pinyin, (char) keyCode);
    }

    public boolean openICboard(String content) {
        return sentenceGeneration.openICLabel(content);
    }

    public void removeLastCharacter(String pinyin) {
        sentenceGeneration.removeLastCharacter(pinyin);
    }

    public List<Word> getTransResult() {
        return sentenceGeneration.syntheticSentence();
    }

    public boolean isOpenICboard() {
        return sentenceGeneration.getICState();
    }

    public void clear() {
        if (sentenceGeneration != null)
            sentenceGeneration.clear();
    }

    /**
     * 选中其中一个词
     * @param node 选中的节点
     */
    public String onPick(WordGrid.BackboneNode node) {
        return sentenceGeneration.onPick(node);
    }

    /**
     * 动态调用词树添加词
     */
    public void insertUserEntity(String word, String pinyin, String spellWithTone) {
        sentenceGeneration.insertUserWord(word, pinyin, spellWithTone);
    }

    /**
     * 待选结果被选择之后的效果
     */
    public void initComplete() {
        if (sentenceGeneration != null)
            sentenceGeneration.initComplete();
    }

    /**
     * available and getOperateState both always return true, whatever state SentenceGeneration is
     * in.
     */
    public boolean available() {
        return true;
    }

    public boolean getOperateState() {
        return true;
    }
}
