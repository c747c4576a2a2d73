/*
 * Callback pair that signals a label should open or close.
 */
package privovan.icboard.input.customInterface;

public interface NewInputOpenOrOverListener {
    void openLabel();
    void closeLabel();
}
