/*
 * Scores word transitions with a discounted bigram formula that backs off to a count ratio,
 * returning a natural log. It also gives a log unigram probability rounded to three decimals and
 * packs a word id with a label id into one int.
 */
package experiment.model;

import experiment.ContantValues;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class CombineModelBasedModifiedKN implements Model {

    private float[] D = {
            0.6F,
            0.6F,
            1.14F,
            1.53F
    };

    @Override
    public double getPro(Integer preOB,
                         Integer BOC,
                         Integer AOB,
                         Integer totalB,
                         Integer totalA,
                         int allWordNum,
                         float lambda,
                         float addWight) {

        double A;
        // With no previous count, the direct bigram term is zero.
        if (preOB == null) {
            A = 0 * D[0];
        } else {
            double D_Ci1;
            // Counts 0 to 3 pick D[count], larger counts use D[3]; preOB 5 with totalA 100 gives
            // max(5 - 1.53, 0) / 100 = 0.0347.
            if (preOB > 3) {
                D_Ci1 = D[3];
            } else {
                D_Ci1 = D[preOB];
            }
            A = (Math.max(preOB - D_Ci1, 0) / (totalA));
        }

        double B;
        double C;
        if (BOC == null) {
            B = 0;
            C = 0;
        } else {
            // A missing totalB makes C equal 1.
            if (totalB == null) {
                C = 1;
            } else {
                C = AOB * 1.0 / totalB;
            }
            B = BOC * 1.0 / totalA;
        }

        // B weights C against the remaining share 1 - B, which is spread by allWordNum over
        // bi_total; addWight scales everything before the log.
        return Math.log(addWight * (A + lambda * C * B + lambda * (1 - B) * (allWordNum * 1.0 / ContantValues.bi_total)));
    }

    @Override
    public double getUniPro(int occurNum, float lambda) {
        double a = Math.log(lambda * occurNum * 1.0 / ContantValues.totalUniNum);
        BigDecimal bd = new BigDecimal(a);
        bd = bd.setScale(3, RoundingMode.HALF_UP);
        return bd.doubleValue();
    }


    @Override
    public int combineKey(int wordId, int labelId) {
        // Shifts wordId 16 bits left and ORs labelId into the low bits; wordId 3 with labelId 5
        // gives 196613.
        return (wordId << Model.SHARED_SHIFT) | labelId;
    }
}
