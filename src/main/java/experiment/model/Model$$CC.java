package experiment.model;

/**
 * Static form of the combineKey default, taking the receiver explicitly; the shift of 16 matches
 * SHARED_SHIFT.
 */
public abstract class Model$$CC {
    static public int combineKey(Model $this, int firstWordPos, int nextLabelId) {
        return (firstWordPos << 16) | nextLabelId;
    }
}
