/*
 * Converts between Chinese characters and pinyin forms. ToPinyin uses pinyin4j to turn each
 * character into its first tone-marked reading, joined by apostrophes. pinyinMaskToNumber rewrites
 * tone-marked vowels as a plain vowel plus a tone digit. pinyinWithoutTone does the same per
 * syllable, separates syllables with spaces, and then strips the digits. The last two share the
 * vowel table from getToneMap, which is rebuilt on every call.
 */
package privovan.icboard.utils;

import java.util.HashMap;
import java.util.Map;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 获取拼音
 */

public class PinyinUtil {

    /**
     * 去掉拼音中的声调,各音节以空格分隔
     * @param chinese 带声调的拼音
     * @return 不带声调的拼音
     */
    public static String pinyinWithoutTone(String chinese) {
        // This splits on each apostrophe or whitespace character, so no apostrophe reaches the
        // loop. Two separators in a row give an empty syllable and an extra space.
        String[] pinyins = chinese.split("['\\s]");
        Map<String, String> toneMap = getToneMap();
        int length = pinyins.length;
        String pinyinWithoutTone = "";
        for (int i = 0; i < length; i++) {
            char[] pinyin = pinyins[i].toCharArray();
            for (char c : pinyin) {
                if (c >= 'a' && c <= 'z'){
                    pinyinWithoutTone += c;
                } else if (c == '\'' ) {
                    continue;
                }else {
                    pinyinWithoutTone += toneMap.get(c + "");
                }
            }
            pinyinWithoutTone += " ";
        }
        // Removes the space added after the last syllable; an empty input becomes "" here.
        pinyinWithoutTone = pinyinWithoutTone.substring(0,pinyinWithoutTone.length() - 1);
        // Stripping digits drops the tone numbers: "hǎo'ma" becomes "ha3o ma" and then "hao ma".
        return pinyinWithoutTone.replaceAll("\\d","");
    }

    /**
     * 将标准声调的拼音转为带有数字表示的音调 (āi) --> (a1i)
     * @param pinyinTone āi
     * @return a1i
     */
    public static String pinyinMaskToNumber(String pinyinTone) {
        char[] pinyinMask =pinyinTone.toCharArray();
        Map<String, String> toneMap = getToneMap();
        String pinyin = "";
        // Unlike pinyinWithoutTone, syllables are joined with nothing between them: "xi'ān"
        // becomes "xia1n".
        for (char c : pinyinMask) {
            if (c >= 'a' && c <= 'z'){
                pinyin += c;
            } else if (c == '\'' ) {
                continue;
            }else {
                pinyin += toneMap.get(c + "");
            }
        }
        return pinyin;
    }

    /**
     * 将汉字转为带标准声调的拼音
     * @param chinese 汉字
     * @return 以'分隔的带声调拼音
     */
    public static String ToPinyin(String chinese){
        char[] ca=chinese.toCharArray();
        HanyuPinyinOutputFormat hanyuFormat=new HanyuPinyinOutputFormat();
        hanyuFormat.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        hanyuFormat.setToneType(HanyuPinyinToneType.WITH_TONE_MARK);
        hanyuFormat.setVCharType(HanyuPinyinVCharType.WITH_U_UNICODE);
        String py="";

        for(int i=0;i<ca.length;i++){
            // Characters up to 128 are copied with no apostrophe after them, so "a" followed by a
            // Chinese character gives "a" directly followed by its reading.
            if(ca[i]>128){
                try {
                    String ss[]=PinyinHelper.toHanyuPinyinStringArray(ca[i],hanyuFormat);
                    if (ss != null && ss.length > 0) {
                        // A character with several readings always gets the first one pinyin4j
                        // lists.
                        py+=ss[0];
                        py += "'"; //与之后的字符所隔开
                    } else {
                        // 非汉字字符原样保留
                        py+=ca[i];
                    }
                } catch (BadHanyuPinyinOutputFormatCombination e) {
                    // On this exception, the character is left out of the output.
                    e.printStackTrace();
                }
            }else{
                py+=ca[i];
            }
        }
        //去除末尾的'
        py =py.replaceAll("'$","");
        return py;
    }

    /**
     * 根据字符串获取其声调标识
     * @return 声调标识的map
     */
    private static Map<String,String> getToneMap() {
        // Keys are single characters, and values are the plain vowel followed by the tone digit,
        // with v standing for ü.
        Map<String,String> toneMap = new HashMap<>();
        toneMap.put("ā","a1");
        toneMap.put("á","a2");
        toneMap.put("ǎ","a3");
        toneMap.put("à","a4");
        toneMap.put("ē","e1");
        toneMap.put("é","e2");
        toneMap.put("ě","e3");
        toneMap.put("è","e4");
        toneMap.put("ī","i1");
        toneMap.put("í","i2");
        toneMap.put("ǐ","i3");
        toneMap.put("ì","i4");
        toneMap.put("ō","o1");
        toneMap.put("ó","o2");
        toneMap.put("ǒ","o3");
        toneMap.put("ò","o4");
        toneMap.put("ū","u1");
        toneMap.put("ú","u2");
        toneMap.put("ǔ","u3");
        toneMap.put("ù","u4");
        toneMap.put("ǖ","v1");
        toneMap.put("ǘ","v2");
        toneMap.put("ǚ","v3");
        toneMap.put("ǜ","v4");
        // pinyin4j (ToPinyin) marks the third tone with a breve and leaves ü unmarked before a marked e
        toneMap.put("ă","a3");
        toneMap.put("ĕ","e3");
        toneMap.put("ĭ","i3");
        toneMap.put("ŏ","o3");
        toneMap.put("ŭ","u3");
        toneMap.put("ü","v");
        return toneMap;
    }


}
