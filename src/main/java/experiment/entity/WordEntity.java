/*
 * Holds one dictionary word with its ids, unigram frequency, pinyin forms, weight and emission
 * probability, and can be serialized. Equality and hash go by the word text alone, while compareTo
 * orders distinct words by longer text first, then higher frequency, then smaller wordId, then
 * text order.
 */
package experiment.entity;

import java.io.Serializable;
import java.util.List;

public class WordEntity implements Serializable, Comparable<WordEntity> {
    private int wordId;
    private int labelId;
    private String word;

    private int frequency = 0; // 一元词频

    private int combineNum;

    /**
     * 该词组出现次数
     */
    private Integer user_frequency;

    private List<String> trans;

    /**
     * 拼音长度
     */
    private byte pinyinLen;

    /**
     * 权重
     */
    private float a;

    /**
     * 拼音 没有声调的
     */
    private String pinyin;

    /**
     * 拼音 声调正确
     */
    private String spellWithTone;

    /**
     * 发射概率
     */
    private float emission;

    public WordEntity() {
    }

    public WordEntity(String word) {
        this.word = word;
    }

    public int getWordId() {
        return wordId;
    }

    public void setWordId(int wordId) {
        this.wordId = wordId;
    }

    public int getLabelId() {
        return labelId;
    }

    public void setLabelId(int labelId) {
        this.labelId = labelId;
    }

    public String getWord() {
        return word;
    }

    public void setWord(String word) {
        this.word = word;
    }

    public int getCombineNum() {
        return combineNum;
    }

    public void setCombineNum(int combineNum) {
        this.combineNum = combineNum;
    }

    public int getFrequency() {
        return frequency;
    }

    public void setFrequency(int frequency) {
        this.frequency = frequency;
    }

    public byte getPinyinLen() {
        return pinyinLen;
    }

    public void setPinyinLen(byte pinyinLen) {
        this.pinyinLen = pinyinLen;
    }

    /**
     * Reports the stored count plus one, and 1 when nothing was set; for example a stored 4 reads
     * back as 5.
     */
    public Integer getUser_frequency() {
        if (user_frequency != null) {
            return user_frequency + 1;
        } else {
            return 1;
        }
    }

    public void setUser_frequency(Integer user_frequency) {
        this.user_frequency = user_frequency;
    }

    public String getPinyin() {
        return pinyin;
    }

    public void setPinyin(String pinyin) {
        this.pinyin = pinyin;
    }

    public List<String> getTrans() {
        return trans;
    }

    public void setTrans(List<String> trans) {
        this.trans = trans;
    }

    public float getEmission() {
        return emission;
    }

    public void setEmission(float emission) {
        this.emission = emission;
    }

    public String getSpellWithTone() {
        return spellWithTone;
    }

    public void setSpellWithTone(String spellWithTone) {
        this.spellWithTone = spellWithTone;
    }

    public float getA() {
        return a;
    }

    public void setA(float a) {
        this.a = a;
    }


    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof WordEntity)) {
            return false;
        }
        WordEntity temp = (WordEntity) obj;
        // Ids, frequency, pinyin and weights are ignored, so two entries with the same text are
        // equal and hash alike.
        return temp.getWord().equals(word);
    }

    @Override
    public int hashCode() {
        return word.hashCode();
    }

    @Override
    public int compareTo(WordEntity wordEntity) {
        // Returns 0 only for equal text, matching equals; for example "中国人" against "中国" gives -1
        // because the longer word sorts first.
        int rs = this.word.equals(wordEntity.getWord()) ? 0 : 1;

        if (rs == 0) {
            return 0;
        } else {
            // 较长的词优先，其次是词频较高的词
            if (this.word.length() != wordEntity.getWord().length()) {
                return this.word.length() > wordEntity.getWord().length() ? -1 : 1;
            } else if (this.frequency != wordEntity.getFrequency()) {
                // Same length falls through to frequency: 50 against 20 gives -1, so the more
                // frequent word comes first.
                return this.frequency > wordEntity.getFrequency() ? -1 : 1;
            } else if (this.wordId != wordEntity.getWordId()) {
                // When length and frequency tie, the smaller wordId sorts first.
                return this.wordId < wordEntity.getWordId() ? -1 : 1;
            } else {
                // Final fallback is the natural String order, reached only when ids also match but
                // texts differ.
                return this.word.compareTo(wordEntity.getWord());
            }
        }
    }
}
