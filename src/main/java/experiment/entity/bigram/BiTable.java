/*
 * Holds a bigram table as an array of BiNode entries plus a length that is set separately from the
 * array.
 */
package experiment.entity.bigram;

public class BiTable {
    private int len;
    private BiNode[] nodes;

    public BiTable() {
    }

    public void setLen(int len) {
        this.len = len;
    }

    public void setNodes(BiNode[] nodes) {
        this.nodes = nodes;
    }


    public int getLen() {
        return len;
    }

    public BiNode[] getNodes() {
        return nodes;
    }
}
