package privovan.icboard.input.customInterface;

/**
 * Delivers a web word, its Chinese counterpart and the base address together.
 */
public interface WebWordListener {
    /**
     *
     * @param enWord 网络词汇
     * @param cnWord 对应的中文词汇
     * @param baseUrl 地址
     */
    void click(String enWord, String cnWord, String baseUrl);
}
