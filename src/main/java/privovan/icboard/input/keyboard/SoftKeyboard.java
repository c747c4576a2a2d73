/*
 * Loads a keyboard layout from XML and, once, finds the enter key and the label key by their first
 * key code. Callers can then relabel the enter key or swap the label key's icon without searching
 * the layout again.
 */
package privovan.icboard.input.keyboard;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.inputmethodservice.Keyboard;

import java.util.List;

import privovan.icboard.R;
import privovan.icboard.utils.ConstantValus;

/**
 * A keyboard from res/xml that knows its enter key (label follows the field's action) and its
 * label key (icon shows whether the IC label is open).
 */
public class SoftKeyboard extends Keyboard {

    private Context mContext;
    /**
     * This stays -1 when the layout has no key whose first code is ENTER_CODE.
     */
    private int enterIndex = -1;
    private Key enterKey;
    private Key labelKey;

    public SoftKeyboard(Context context, int xmlLayoutResId) {
        super(context, xmlLayoutResId);
        mContext = context;
        List<Key> keys = getKeys();
        for (int i = 0; i < keys.size(); i++) {
            // Only each key's first code is compared. If several keys carry a code, the last one
            // found is kept.
            int code = keys.get(i).codes[0];
            if (code == ConstantValus.ENTER_CODE) {
                enterIndex = i;
                enterKey = keys.get(i);
            } else if (code == ConstantValus.ADDLABEL) {
                labelKey = keys.get(i);
            }
        }
    }

    /**
     * On a layout with no enter key this does nothing. The new label appears only once the view
     * redraws the key.
     */
    public void onChangeEnterKeyAppear(String text) {
        if (enterKey != null) {
            enterKey.label = text;
        }
    }

    /**
     * Chooses the on or off drawable and passes it to changeLableIcon, which ignores layouts that
     * have no label key.
     */
    public void changeLabelIcon(boolean enabled) {
        changeLableIcon(mContext.getDrawable(enabled ? R.drawable.ime_label_on : R.drawable.ime_label_off));
    }

    public void changeLableIcon(Drawable drawable) {
        if (labelKey != null) {
            labelKey.icon = drawable;
        }
    }

    public int getEnterIndex() {
        return enterIndex;
    }
}
