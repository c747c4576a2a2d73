/*
 * Declares the scoring contract: a smoothed bigram log probability, a unigram probability, and a
 * default key that puts the first word position in the high bits and the next label id in the low
 * 16 bits.
 */
package experiment.model;

public interface Model {
    int SHARED_SHIFT = 16;

    // 获取模型总概率
    double getPro(Integer preOB,
                  Integer BOC,
                  Integer AOB,
                  Integer totalB,
                  Integer totalA,
                  int allWordNum,
                  float lambda,
                  float addWight);

    default int combineKey(int firstWordPos, int nextLabelId) {
        return (firstWordPos << SHARED_SHIFT) | nextLabelId;
    }

    // 获取一元概率
    double getUniPro(int wordTotal, float lambda);

}
