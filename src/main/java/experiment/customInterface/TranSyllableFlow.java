package experiment.customInterface;

import java.util.List;

/**
 * Callback pair: one receives the finished result, the other the converted spellings.
 */
public interface TranSyllableFlow {
    /**
     * 将已经完成的结果返回
     * @param result 已经完成的结果
     */
    void transResult(String result);

    /**
     * 返回已经转换的拼音
     * @param spell 转化过的 拼音
     */
    void transSpell(List<String> spell);
}
