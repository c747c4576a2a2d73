/*
 * Plain data holder for one dictionary entry: a headword string with an id, a list of WordItem
 * readings and a list of WordExample sentences. Each WordItem carries its pinyin, level and
 * pronunciation path plus a list of WordMean entries. Each WordMean pairs a part of speech and a
 * meaning with its own WordExample list, so examples can hang off the entry and off each meaning.
 * The classes do no validation: setters store the given references and getters return them. Any
 * field never set stays null or 0.
 */
package dictionary.entity;

import java.util.List;

/**
 * Description : 套盒对象(单词信息详情)
 */
public class WordInfo {
    /**
     * ID
     */
    private int id;
    /**
     * 汉字
     */
    private String chinese;
    /**
     * 多个词性释义对象
     */
    List<WordItem> wordItemList;
    /**
     * 多个例句
     */
    List<WordExample> wordExampleList;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getChinese() {
        return chinese;
    }

    public void setChinese(String chinese) {
        this.chinese = chinese;
    }

    /**
     * Writes the same chinese field as setChinese, so whichever of the two runs last wins.
     */
    public void setWord(String word) {
        this.chinese = word;
    }

    public List<WordItem> getWordItemList() {
        return wordItemList;
    }

    public void setWordItemList(List<WordItem> wordItemList) {
        this.wordItemList = wordItemList;
    }

    public List<WordExample> getWordExampleList() {
        return wordExampleList;
    }

    public void setWordExampleList(List<WordExample> wordExampleList) {
        this.wordExampleList = wordExampleList;
    }

    @Override
    public String toString() {
        // With the usual List implementations, the nested lists print through the toString methods
        // of WordItem, WordMean and WordExample below, so one call prints the whole entry tree.
        return "WordInfo{" +
                "id=" + id +
                ", chinese='" + chinese + '\'' +
                ", wordItemList=" + wordItemList +
                ", wordExampleList=" + wordExampleList +
                '}';
    }

    /**
     * 单词释义对象
     */
    public static class WordMean {
        /**
         * 自定义Mean的ID
         */
        private int id;
        /**
         * 释义的词性
         */
        private String part;
        /**
         * 此词性下的释义
         */
        private String mean;
        /**
         * 单个词性释义下的多个例句
         */
        private List<WordExample> wordExampleList;


        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getPart() {
            return part;
        }

        public void setPart(String part) {
            this.part = part;
        }

        public String getMean() {
            return mean;
        }

        public void setMean(String mean) {
            this.mean = mean;
        }

        public List<WordExample> getWordExampleList() {
            return wordExampleList;
        }

        public void setWordExampleList(List<WordExample> wordExampleList) {
            this.wordExampleList = wordExampleList;
        }

        @Override
        public String toString() {
            return "WordMean{" +
                    "id=" + id +
                    ", part='" + part + '\'' +
                    ", mean='" + mean + '\'' +
                    ", wordExampleList=" + wordExampleList +
                    '}';
        }
    }

    /**
     * 释义项的例句
     */
    public static class WordExample {
        /**
         * 自定义例句的ID
         */
        private int id;
        /**
         * 例句源
         */
        private String chinese;
        /**
         * 翻译
         */
        private String english;
        /**
         * 拼音
         */
        private String pinyin;

        /**
         * Leaves every string null. The indexed showExample in WordExampleView calls replaceAll on
         * pinyin and English, so those need setting before such an example is shown there.
         */
        public WordExample() {
        }

        /**
         * Arguments come in the order chinese, pinyin, english, which differs from the field
         * order; swapping the last two would show the translation as pinyin.
         */
        public WordExample(String chinese, String pinyin, String english) {
            this.chinese = chinese;
            this.pinyin = pinyin;
            this.english = english;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getChinese() {
            return chinese;
        }

        public void setChinese(String chinese) {
            this.chinese = chinese;
        }

        public String getEnglish() {
            return english;
        }

        public void setEnglish(String english) {
            this.english = english;
        }

        public String getPinyin() {
            return pinyin;
        }

        public void setPinyin(String pinyin) {
            this.pinyin = pinyin;
        }

        @Override
        public String toString() {
            // id prints as 0 for examples built with either constructor until setId is called.
            return "WordExample{" +
                    "id=" + id +
                    ", chinese='" + chinese + '\'' +
                    ", english='" + english + '\'' +
                    ", pinyin='" + pinyin + '\'' +
                    '}';
        }
    }

    /**
     * 词性-释义项对象
     */
    public static class WordItem {
        /**
         * 自定义词性释义项的ID
         */
        private int id;
        /**
         * 汉字
         */
        private String chinese;
        /**
         * 汉字发音
         */
        private String pinyin;
        /**
         * 汉字级别
         */
        private String hskLevel;
        /**
         * 发音地址
         */
        private String pronPath;
        /**
         * 释义项下的多个词性释义
         */
        private List<WordMean> wordMeanList;

        /**
         * Sets only pinyin; chinese, pronPath, hskLevel and wordMeanList stay null until their
         * setters run.
         */
        public WordItem(String pinyin) {
            this.pinyin = pinyin;
        }

        public WordItem() {
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getChinese() {
            return chinese;
        }

        public void setChinese(String chinese) {
            this.chinese = chinese;
        }

        public String getPronPath() {
            return pronPath;
        }

        public void setPronPath(String pronPath) {
            this.pronPath = pronPath;
        }

        public List<WordMean> getWordMeanList() {
            return wordMeanList;
        }

        public void setWordMeanList(List<WordMean> wordMeanList) {
            this.wordMeanList = wordMeanList;
        }

        public String getPinyin() {
            return pinyin;
        }

        public void setPinyin(String pinyin) {
            this.pinyin = pinyin;
        }

        public String getHskLevel() {
            return hskLevel;
        }

        public void setHskLevel(String hskLevel) {
            this.hskLevel = hskLevel;
        }

        /**
         * Reads the same wordMeanList field as getWordMeanList, so the two getter pairs always
         * agree.
         */
        public List<WordMean> getWordNeanList() {
            return wordMeanList;
        }

        /**
         * Writes the same field as setWordMeanList; a call to either replaces the list the other
         * pair sees.
         */
        public void setWordNeanList(List<WordMean> wordMeanList) {
            this.wordMeanList = wordMeanList;
        }

        @Override
        public String toString() {
            // Unlike WordInfo.toString, this leaves out chinese and prints pronPath and hskLevel
            // after pinyin.
            return "WordItem{" +
                    "id=" + id +
                    ", pinyin='" + pinyin + '\'' +
                    ", pronPath='" + pronPath + '\'' +
                    ", hskLevel='" + hskLevel + '\'' +
                    ", wordMeanList=" + wordMeanList +
                    '}';
        }
    }
}
