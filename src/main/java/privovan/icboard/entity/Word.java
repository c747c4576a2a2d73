package privovan.icboard.entity;

import java.io.Serializable;

import experiment.WordGrid;

/**
 * A candidate word: Chinese, its pinyin and, where known, its English. fromNode is the engine's
 * node the word came from; it is not serialised.
 */
public class Word implements Serializable {
    private String chinese;
    private String pinyin;
    private String english;
    private transient WordGrid.BackboneNode fromNode;

    public Word() {
    }

    public Word(String chinese, String pinyin) {
        this.chinese = chinese;
        this.pinyin = pinyin;
    }

    public Word(String chinese, String pinyin, String english) {
        this(chinese, pinyin);
        this.english = english;
    }

    public String getChinese() {
        return chinese;
    }

    public void setChinese(String chinese) {
        this.chinese = chinese;
    }

    public String getPinyin() {
        return pinyin;
    }

    public void setPinyin(String pinyin) {
        this.pinyin = pinyin;
    }

    public String getEnglish() {
        return english;
    }

    public void setEnglish(String english) {
        this.english = english;
    }

    public WordGrid.BackboneNode getFromNode() {
        return fromNode;
    }

    public void setFromNode(WordGrid.BackboneNode fromNode) {
        this.fromNode = fromNode;
    }
}
