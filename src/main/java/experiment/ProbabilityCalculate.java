package experiment;

import java.math.BigDecimal;

/**
 * Description : 概率计算
 */
public class ProbabilityCalculate {
    /*
     * ngram 1
     * 弹性系数
     * */
    private int k = 5;

    /**
     * 比例系数
     */
    private double uniProportion = 0.999;
    /*
     * dr 系数(k=5时)
     * */
    private double[] dr = {0.000, 0.526, 0.598, 0.763, 0.703, 0.848};
    /*
     * uni_unsmoothed_probability 总概率和
     * */
    private long untotalSum = 9906115L;

    /**
     * 计算汉字概率
     * @param uni_current_len 当前词频
     * @param uni_current_prop 当前最小概率
     * @param bi_cuurent_bi_freq 当前频率
     * @param currentPossibility 二元频率
     * @param currentPossibility2 概率系数
     * @return 以自然对数计算概率, 不大于0时返回null
     */
    public Double calculateWordProbability(int uni_current_len, double uni_current_prop, int bi_cuurent_bi_freq, Integer currentPossibility, Double currentPossibility2) {
        // A zero probability is raised to 0.1 so this factor cannot zero out the unigram estimate.
        if (uni_current_prop == 0) {
            uni_current_prop = 0.1;
        }
        double jm;
        // With no count given, it backs off to a unigram estimate divided by untotalSum.
        if (currentPossibility == null) {
            double unigram_gt_value = currentPossibility2;
            jm = unigram_gt_value * uni_current_prop * bi_cuurent_bi_freq / untotalSum;
        } else if (currentPossibility > k) {
            jm = currentPossibility2 * currentPossibility * 1.0 / uni_current_len;
        } else {
            // Example: count 3, coefficient 1.0, length 100: 1.0*0.763*3/100 = 0.02289, whose log
            // is about -3.777.
            jm = currentPossibility2 * dr[currentPossibility] * currentPossibility / uni_current_len;
        }
        // The log is defined only for positive values, so null means no score.
        if (jm > 0) {
            BigDecimal bdBase = new BigDecimal(Math.log(jm));
            // 保留小数点后3位 四舍五入
            bdBase = bdBase.setScale(3, BigDecimal.ROUND_HALF_UP);
            return bdBase.doubleValue();
        }
        return null;
    }
    public double calculateSingleWordProbability(int uni_current_len, Double currentPossibility2) {
        // A zero product gives a log of -Infinity, which is returned as it is: new BigDecimal
        // rejects it with NumberFormatException.
        double jm = Math.log(currentPossibility2 * uni_current_len * 1.0 / untotalSum);
        if (Double.isInfinite(jm)) {
            return jm;
        }
        BigDecimal bdBase = new BigDecimal(jm);
        // 保留小数点后3位 四舍五入
        bdBase = bdBase.setScale(3, BigDecimal.ROUND_HALF_UP);
        return bdBase.doubleValue();
    }

    public double calculateSingleLabelProbability(int currentFreq) {
        // A plain ratio to untotalSum, with no smoothing and no log.
        return currentFreq * 1.0 / untotalSum;
    }

    /**
     * 计算标签概率(加1平滑)
     * @param currentFreq 当前标签值
     * @param currentFreq2 之前标签值
     * @return
     */
    public double calculteLabelProbability(int currentFreq, Integer currentFreq2) {
        // A missing count is treated as 0, giving 1/(2*currentFreq), e.g. currentFreq 10 gives
        // 0.05. A currentFreq of 0 yields Infinity in double.
        if (currentFreq2 == null) {
            currentFreq2 = 0;
        }
        // 平滑系数是 1
        return (currentFreq2 + 1) * 1.0 / (2 * currentFreq);
    }

}
