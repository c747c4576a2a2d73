/*
 * Stand-in for AVLoadingIndicatorView (com.wang.avi, not served by any registry): a loading
 * indicator that is the platform's indeterminate ProgressBar. See README, "Stand-ins".
 */
package com.wang.avi;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class AVLoadingIndicatorView extends ProgressBar {
    public AVLoadingIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setIndeterminate(true);
    }
}
