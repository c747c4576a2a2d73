package experiment.entity;

/**
 * A run of vocabulary ids, from start to end, holding the words of one spelling.
 */
public class CandidateRange {
    private int start;
    private int end;

    public CandidateRange() {
    }

    public CandidateRange(int start, int end) {
        this.start = start;
        this.end = end;
    }

    public int getStart() {
        return start;
    }

    public void setStart(int start) {
        this.start = start;
    }

    public int getEnd() {
        return end;
    }

    public void setEnd(int end) {
        this.end = end;
    }
}
