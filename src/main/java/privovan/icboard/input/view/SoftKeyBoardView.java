/*
 * Extends the platform KeyboardView so the input service can change the enter key's look and the
 * label icons on a custom SoftKeyboard, and then redraw only that key. setKeyboard captures the
 * SoftKeyboard that the other methods act on, so it must be given one before invalidateKeyBoard or
 * changeLabelICon is called. The invalidateKey method is looked up once, when the class loads, and
 * all instances share it.
 */
package privovan.icboard.input.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.support.annotation.NonNull;
import android.util.AttributeSet;

import privovan.icboard.input.keyboard.SoftKeyboard;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class SoftKeyBoardView extends KeyboardView {
    private Context mContext;
    private Keyboard.Key key;

    /**
     * Stays null if the lookup fails, and invalidateEnterKey then skips the redraw instead of
     * throwing.
     */
    private static Method invalidateKeyMethod;
    static {
        try {
            invalidateKeyMethod = KeyboardView.class.getMethod("invalidateKey", int.class);
        }catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
    }

    public SoftKeyBoardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public SoftKeyBoardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private SoftKeyboard mKeyboard;
    @Override
    public void setKeyboard(Keyboard keyboard) {
        super.setKeyboard(keyboard);
        // Other Keyboard types are still shown but leave mKeyboard as it was, so the label methods
        // keep acting on the last SoftKeyboard set.
        if(keyboard instanceof SoftKeyboard) {
            this.mKeyboard = (SoftKeyboard)keyboard;
        }
    }

    public void invalidateKeyBoard(@NonNull String text) {
        // The keyboard updates its enter key for the text first, so the redraw that follows picks
        // up the new look.
        mKeyboard.onChangeEnterKeyAppear(text);
        invalidateEnterKey();
    }

    public void changeLabelIcon(boolean enabled) {
        if(mKeyboard == null) {
            return;
        }
        mKeyboard.changeLabelIcon(enabled);
    }

    public void changeLabelICon(Drawable drawable){
        mKeyboard.changeLableIcon(drawable);
    }

    // Redraws only the enter key through the hidden KeyboardView.invalidateKey(int)
    private void invalidateEnterKey() {
        if(invalidateKeyMethod != null) {
            try {
                invalidateKeyMethod.invoke(this, mKeyboard.getEnterIndex());
            }catch (IllegalAccessException e) {
                e.printStackTrace();
            }catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected boolean onLongPress(Keyboard.Key popupKey) {
        return super.onLongPress(popupKey);
    }
}
