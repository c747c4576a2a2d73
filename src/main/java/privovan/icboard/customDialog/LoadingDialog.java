/*
 * Builds a modal loading dialog through its Builder, which inflates the layout, finds the text
 * view and applies the cancel flags. setTextContent then changes the text while the dialog is in
 * use.
 */
package privovan.icboard.customDialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import privovan.icboard.R;

/**
 * A small modal dialog with a spinner and one line of text (e.g. the download progress).
 */
public class LoadingDialog extends Dialog {
    /**
     * Only Builder.create assigns this field, so setTextContent needs a dialog made by create; a
     * dialog made with the bare constructor has no text view.
     */
    private TextView tvText;

    public LoadingDialog(Context context) {
        super(context);
    }

    public void setTextContent(String text) {
        tvText.setText(text);
    }

    public static class Builder {
        private Context context;
        /**
         * Both flags default to true, so unless the caller clears them, back or a touch outside
         * dismisses the dialog.
         */
        private boolean cancelable = true;
        private boolean cancelOutside = true;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setCancelOutside(boolean cancelOutside) {
            this.cancelOutside = cancelOutside;
            return this;
        }

        public LoadingDialog create() {
            LoadingDialog dialog = new LoadingDialog(context);
            // The view is inflated with no parent and then becomes the dialog's whole content.
            View view = View.inflate(context, R.layout.dialog_loading, null);
            dialog.tvText = view.findViewById(R.id.tv_loading_text);
            dialog.setContentView(view);
            dialog.setCancelable(cancelable);
            // Whether an outside touch cancels is set separately from back-key cancelling, by the
            // second flag.
            dialog.setCanceledOnTouchOutside(cancelOutside);
            return dialog;
        }
    }
}
