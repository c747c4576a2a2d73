/*
 * Turns typed English back into a candidate by translating the input to Chinese and packing it
 * into a Word with its English, Chinese and tone-marked pinyin. RequestUtils.translate calls its
 * callback before returning, so doHandle's result already reflects success or failure. An
 * unreachable host yields the message string "网络连接失败" instead of a Word, and other failures echo
 * the input into all three fields.
 */
package privovan.icboard.ThreadEvent;

import privovan.icboard.Translate.RequestUtils;
import privovan.icboard.cutomListener.HttpCallBack;
import privovan.icboard.entity.Word;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 用于处理反推中文候选词转换为英、拼音
 */

public class RTransferEvent extends BaseEvent {
    private Word word;
    private String exceptionInfo;
    private String input;
    @Override
    public void giveNeedData(Object data) {
        // Expects a String; any other type throws ClassCastException here.
        input=(String)data;
    }
    @Override
    public Object doHandle() {
        word = new Word();
        try {
            // Translates "en" to "zh", and the callback runs on this thread before translate
            // returns. If translate throws before calling back, the empty Word created above is
            // returned.
            RequestUtils.translate(input, "en", "zh", new HttpCallBack() {
                @Override
                public void onSuccess(String chinese) {
                    word.setEnglish(input);
                    word.setChinese(chinese);
                    word.setPinyin(ToPinyin(chinese));
                }

                @Override
                public void onFailure(String message) {
                    if (message != null && message.contains("Unable to resolve host")) {
                        // Clearing word makes the return below hand back exceptionInfo, so callers
                        // get either a Word or a String.
                        word = null;
                        exceptionInfo = "网络连接失败";
                    } else {
                        word.setChinese(input);
                        word.setEnglish(input);
                        word.setPinyin(input);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        return word == null ? exceptionInfo : word;
    }

    /**
     * @param chindeseWords 中文内容
     * @return 以'分隔的拼音
     */
    private String ToPinyin(String chindeseWords) {

        char[] chars = chindeseWords.toCharArray();   //转换成字符数组
        HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();  //转换格式对象
        format.setCaseType(HanyuPinyinCaseType.LOWERCASE);    //小写
        format.setToneType(HanyuPinyinToneType.WITH_TONE_MARK);    // 声调用音标表示  如：ā á ǎ à
        format.setVCharType(HanyuPinyinVCharType.WITH_U_UNICODE);
        String Pinyin = "";
        String s = null;
        for (int i = 0; i < chars.length; i++) {

            // 非ASCII字符尝试转换为拼音，否则原样保留
            if (chars[i] > 128) {
                try {
                    String[] pinyins = PinyinHelper.toHanyuPinyinStringArray(chars[i], format);
                    if (pinyins == null || pinyins.length == 0) {
                        // 非汉字字符没有拼音，原样保留
                        Pinyin += chars[i];
                        continue;
                    }
                    // Only the first reading of a character is kept, followed by an apostrophe as
                    // the syllable separator.
                    s = pinyins[0];
                    s += "'";
                    Pinyin += s;
                } catch (BadHanyuPinyinOutputFormatCombination badHanyuPinyinOutputFormatCombination) {
                    // The character is dropped from the output.
                    badHanyuPinyinOutputFormatCombination.printStackTrace();
                }
            } else {
                Pinyin += chars[i];
            }

        }
        // Strips only a trailing apostrophe: "中文" becomes "zhōng'wén'" in the loop and "zhōng'wén"
        // here, while "中a" stays "zhōng'a".
        Pinyin=Pinyin.replaceAll("'$","");
    return Pinyin;
    }
}
