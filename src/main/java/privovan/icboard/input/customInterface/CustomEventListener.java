/*
 * Callback pair for left and right move events, no arguments.
 */
package privovan.icboard.input.customInterface;

public interface CustomEventListener {
    void leftMove();
    void rightMove();
}
