/*
 * Shows a centered, non-focusable floating overlay that holds a Chinese text, a progress bar and
 * rows of spelling and tone. One shared instance keeps the window manager, the view and whether
 * the window is currently added. Callers set the view with setmView, fill it with setDate, add it
 * with show, later swap the rows with updateEnglish (which hides the progress bar) and take it
 * down with remove. Each content change remeasures the view and rebuilds the layout parameters so
 * the window fits.
 */
package privovan.icboard.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import privovan.icboard.R;
import privovan.icboard.input.view.ToneView;

import java.util.List;

public class SuspensionUtil {
    private static SuspensionUtil instance;
    private WindowManager mWindowManager;
    private View mView;
    private WindowManager.LayoutParams params;
    private TextView tv_chinese;
    private ProgressBar pb_wait;
    private float density;
    private boolean isOpen;

    private Context mContext;
    private LinearLayout transContainer;

    private SuspensionUtil(Context mContext) {
        this.mWindowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        this.mContext = mContext;
        density = getDensity();
    }

    /**
     * The first caller's context is kept, and later calls return the same instance and ignore
     * their argument.
     */
    public static SuspensionUtil getInstance(Context mContext) {
        if (instance == null) {
            instance = new SuspensionUtil(mContext);
        }
        return instance;

    }

    private SuspensionUtil setParam() {
        params = new WindowManager.LayoutParams();
        // Measuring with zero (unspecified) specs gives the content's natural size, and 50 pixels
        // are added to each dimension, so a 200 by 80 view gets a 250 by 130 window.
        mView.measure(0,0);
        params.height = mView.getMeasuredHeight() + 50;
        params.width = mView.getMeasuredWidth() + 50;
        params.flags = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        params.format = PixelFormat.TRANSLUCENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {//8.0新特性
            params.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        }
        params.gravity = Gravity.CENTER;
        params.setTitle("Toast"); //设置title
        return this;
    }

    public SuspensionUtil setmView(View mView) {
        this.mView = mView;
        tv_chinese = mView.findViewById(R.id.tv_chinese);
        pb_wait = mView.findViewById(R.id.pb_wait);
        transContainer = mView.findViewById(R.id.trans_container);
        return this;
    }

    public SuspensionUtil setDate(String chinese, List<String> englishList) {
        tv_chinese.setText(chinese);
        if(englishList!=null){
            transContainer.removeAllViews();
            for (String item : englishList) {
                // Each item must hold a colon, with the text before the first one shown as the
                // spelling and the text after it as the tone. For example "x:y" shows as
                // "x\t:\ty", and anything after a second colon is dropped.
                String[] split = item.split(":");
                addToneTextView(split[0],split[1]);
            }
        }

        setParam();
        // Only a window already added can be relaid out; before show, the new params are simply
        // used when show adds the view.
        if (isOpen) {
            mWindowManager.updateViewLayout(mView, params);
        }
        return this;
    }

    private void addToneTextView(String spell ,String tone) {
        ToneView toneView = new ToneView(mContext);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity=Gravity.CENTER_HORIZONTAL;
        toneView.setPadding(10,10,10,10);
        // setTextSize takes scaled pixels, so the display density is applied by the view itself.
        toneView.setTextSize(10);
        toneView.setLayoutParams(layoutParams);
        toneView.setText(spell+"\t:\t"+tone);
        transContainer.addView(toneView);
    }

    public void updateEnglish(List<String> englishList) {
        pb_wait.setVisibility(View.GONE);
        transContainer.removeAllViews();
        for (String item : englishList) {
            String[] split = item.split(":");
            addToneTextView(split[0],split[1]);
        }
        setParam();
        // Unlike setDate this always relays out, so show must have been called first.
        mWindowManager.updateViewLayout(mView, params);
    }


    public void show() {
        setParam();
        mWindowManager.addView(mView, params);
        isOpen = true;
    }
    public void remove() {
        // Removing only when added makes extra calls, or calls before show, do nothing.
        if(isOpen&&mView!=null){
            mWindowManager.removeView(mView);
            isOpen = false;
        }
    }

    public float getDensity() {
        Resources res = mContext.getResources();
        return res.getDisplayMetrics().density;
    }
}
