package privovan.icboard.input.customInterface;

/**
 * Delivers a tapped web word with its pinyin, as shown and without tones.
 */
public interface WebWordListener {
    /**
     *
     * @param word 网络词汇
     * @param pinyin 对应的拼音
     * @param pinyinWithoutTone 不带声调的拼音
     */
    void click(String word, String pinyin, String pinyinWithoutTone);
}
