/*
 * Holds an English word with a long count and a translation string, each readable and writable
 * through its getter and setter; nothing here checks or changes the values.
 */
package privovan.icboard.entity;

public class EnglishWord {
    private String english;
    private long times;
    private String translate;

    public EnglishWord(String english, long times, String translate) {
        this.english = english;
        this.times = times;
        this.translate = translate;
    }

    /**
     * Leaves translate null, so getTranslate returns null until setTranslate is called.
     */
    public EnglishWord(String english, long times) {
        this.english = english;
        this.times = times;
    }

    public String getEnglish() {
        return english;
    }

    public void setEnglish(String english) {
        this.english = english;
    }

    public long getTimes() {
        return times;
    }

    public void setTimes(long times) {
        this.times = times;
    }

    public String getTranslate() {
        return translate;
    }

    public void setTranslate(String translate) {
        this.translate = translate;
    }
}
