package experiment.entity;

/**
 * Two English words in sequence and how often the second followed the first (read by Kryo).
 */
public class EnglishBigram {
    private String preWord;
    private String nextWord;
    private int count;

    public EnglishBigram() {
    }

    public EnglishBigram(String preWord, String nextWord, int count) {
        this.preWord = preWord;
        this.nextWord = nextWord;
        this.count = count;
    }

    public String getPreWord() {
        return preWord;
    }

    public String getNextWord() {
        return nextWord;
    }

    public int getCount() {
        return count;
    }
}
