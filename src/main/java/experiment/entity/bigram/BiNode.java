/*
 * Pairs a position of a following word with the count of that combination, one entry of a BiTable,
 * built either at once or through setters.
 */
package experiment.entity.bigram;

public class BiNode {
    private int nextWordPos;
    private int combineNum;

    public BiNode(int nextWordPos, int combineNum) {
        this.nextWordPos = nextWordPos;
        this.combineNum = combineNum;
    }

    public BiNode() {

    }


    public int getNextWordPos() {
        return nextWordPos;
    }

    public void setNextWordPos(int nextWordPos) {
        this.nextWordPos = nextWordPos;
    }

    public int getCombineNum() {
        return combineNum;
    }

    public void setCombineNum(int combineNum) {
        this.combineNum = combineNum;
    }

}
