/*
 * Guides the user to enable this app as an input method and then make it the default, while a
 * background task copies an English word file into a table on first run. Each touch and each
 * regained focus re-checks both conditions, sending the user to the input settings or the input
 * method picker and swapping the centred guide text to match. Once both hold, the main screen
 * opens, but only after the copy finishes: setUpOver and isLoadOverEnglish let whichever of
 * updateWindow or the task ends last start it, and the "write_english" preference skips the copy
 * on later launches.
 */
package privovan.icboard.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.wang.avi.AVLoadingIndicatorView;

import privovan.icboard.MainActivity;
import privovan.icboard.R;
import privovan.icboard.utils.ConstantValus;
import privovan.icboard.utils.FileTools;
import privovan.icboard.utils.PrefUtil;

import java.io.IOException;
import java.util.List;

public class GuideActivity extends AppCompatActivity
{
    private float mScreenWidth;
    private RelativeLayout rl_content;
    private float mScreenHeight;
    private AVLoadingIndicatorView loading_view;
    /**
     * Set when the copy task returns, whether the copy succeeded or threw IOException.
     */
    private boolean isLoadOverEnglish = false;
    /**
     * True only while updateWindow last saw the keyboard both enabled and default; onPostExecute
     * reads it to decide whether to move on.
     */
    private boolean setUpOver = false;
    private TextView tv_guide;
    /**
     * Read when the activity object is built; any language other than "en" gets the Chinese texts.
     */
    private boolean isEnglish = ConstantValus.SYSTEM_LANGUAGE.equals("en");

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.acvivity_guide);
        boolean isWriteEnglish = PrefUtil.getBoolean(this, "write_english", false);
        if (!isWriteEnglish)
        {
            new MyAsync().execute();
        }
        // When the keyboard is already enabled and default, the main screen opens at once, without
        // waiting for the task started above.
        if (isDefaultInput() && isActivity())
        {
            goMainActivity();
        }
        setUpOver = false;
        WindowManager wm = (WindowManager) this.getSystemService(WINDOW_SERVICE);
        mScreenWidth = wm.getDefaultDisplay().getWidth();
        mScreenHeight = wm.getDefaultDisplay().getHeight();
        rl_content = findViewById(R.id.rl_content);
        loading_view = findViewById(R.id.loading_view);
        tv_guide = new TextView(this);
        tv_guide.setTextSize(25f);
        tv_guide.setTextColor(Color.WHITE);
        if (!isActivity())
        {
            showActiveWord(isEnglish ? R.string.text_tv_first_en : R.string.text_tv_first_zh);
        } else
        {
            showBeDefault(isEnglish ? R.string.text_tv_second_en : R.string.text_tv_second_zh);
        }

    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        switch (event.getAction())
        {
            // Only ACTION_DOWN is handled, so each tap advances one step: enable in settings, then
            // choose as default, then open the main screen.
            case MotionEvent.ACTION_DOWN:
                //判断是否设置输入法
                if (!isActivity())
                {
                    goOpenInputActivity();
                } else if (!isDefaultInput())
                {
                    beDefault();
                } else
                {
                    goMainActivity();
                }
                break;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);
        // Focus comes back when the user leaves the settings screen or the picker, which is when
        // either condition may have changed.
        if (hasFocus)
        {
            updateWindow();
        }

    }

    private void updateWindow()
    {
        if (isActivity())
        {
            if (isDefaultInput())
            {
                setUpOver = true;
                // If the English task already finished, the preference is written and the main
                // screen opens here; otherwise onPostExecute does both, since setUpOver is now
                // true.
                if (isLoadOverEnglish)
                {
                    PrefUtil.pushBoolan(GuideActivity.this, "write_english", true);
                    goMainActivity();
                } else
                {
                    // With the preference already set, no task ran this launch, so nothing happens
                    // here and the next tap opens the main screen; otherwise the copy is still
                    // pending and the loading indicator replaces the guide text.
                    boolean isWriteEnglish = PrefUtil.getBoolean(this, "write_english", false);
                    if (!isWriteEnglish)
                    {
                        initEnglish();
                    }
                }

            } else
            {
                setUpOver = false;
                showBeDefault(isEnglish ? R.string.text_tv_second_en : R.string.text_tv_second_zh);
            }
        } else
        {
            setUpOver = false;
            showActiveWord(isEnglish ? R.string.text_tv_first_en : R.string.text_tv_first_zh);
        }
    }

    private void initEnglish()
    {
        rl_content.removeView(tv_guide);
        loading_view.setVisibility(View.VISIBLE);
    }

    private void goMainActivity()
    {
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Runs the English file import off the main thread; onPostExecute runs back on the main
     * thread, where it can read setUpOver and start the next activity.
     */
    class MyAsync extends AsyncTask<Void, Void, Void>
    {

        @Override
        protected Void doInBackground(Void... voids)
        {
            try
            {
                FileTools.writeEnglishFileToTable(GuideActivity.this);
            } catch (IOException e)
            {
                // A failed copy is only logged; isLoadOverEnglish is still set below, so the flow
                // carries on and the preference may still be written.
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid)
        {
            super.onPostExecute(aVoid);
            if (setUpOver)
            {
                // Written here only when setup is already done; otherwise updateWindow writes it
                // on its next focus check.
                PrefUtil.pushBoolan(GuideActivity.this, "write_english", true);
                goMainActivity();
            }
            isLoadOverEnglish = true;
        }
    }

    private void showActiveWord(int resId)
    {
        rl_content.removeView(tv_guide);
        tv_guide.setText(resId);
        Paint.FontMetrics fm = tv_guide.getPaint().getFontMetrics();
        int textWidth = (int) (tv_guide.getPaint().measureText(tv_guide.getText().toString()));
        // Text height spans font top to descent. The left margin centres the text: with a 1080 px
        // screen and 400 px text it is 540 - 200 = 340; the top margin puts it at half the screen
        // height.
        int textHeight = (int) (fm.descent - fm.top);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(textWidth, textHeight);
        layoutParams.setMargins((int) (mScreenWidth / 2f - textWidth / 2), (int) (mScreenHeight * 0.5), 0, 0);
        // Starts the text half a screen height above its place, so over 1000 ms it slides down
        // from the top edge to the middle.
        Animation animation = new TranslateAnimation(0, 0, (float) (mScreenHeight * 0.5 * (-1)), 0);
        animation.setDuration(1000);
        tv_guide.startAnimation(animation);
        rl_content.addView(tv_guide, layoutParams);
    }

    /**
     * Lays out and animates the text the same way as showActiveWord; only the string resource
     * passed in differs.
     */
    private void showBeDefault(int resId)
    {
        rl_content.removeView(tv_guide);
        tv_guide.setText(resId);
        Paint.FontMetrics fm = tv_guide.getPaint().getFontMetrics();
        int textWidth = (int) (tv_guide.getPaint().measureText(tv_guide.getText().toString()));
        int textHeight = (int) (fm.descent - fm.top);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(textWidth, textHeight);
        layoutParams.setMargins((int) (mScreenWidth / 2f - textWidth / 2), (int) (mScreenHeight * 0.5), 0, 0);
        Animation animation = new TranslateAnimation(0, 0, (float) (mScreenHeight * 0.5 * (-1)), 0);
        animation.setDuration(1000);
        tv_guide.startAnimation(animation);
        rl_content.addView(tv_guide, layoutParams);
    }

    /**
     * True when any enabled input method belongs to this app's package, meaning the keyboard is
     * turned on in settings, whether or not it is selected.
     */
    public boolean isActivity()
    {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        List<InputMethodInfo> mInputMethodProperties = imm.getEnabledInputMethodList();
        for (InputMethodInfo input : mInputMethodProperties)
        {
            if (getPackageName().equals(input.getPackageName()))
            {
                return true;
            }
        }

        return false;
    }

    public boolean isDefaultInput()
    {
        // The secure setting holds the current input method's component id, which contains its
        // package name; a null value counts as not default.
        String currentInputId = Settings.Secure.getString(getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD);
        Log.d("TAG", "isDefaultInput: " + currentInputId);
        return currentInputId != null && currentInputId.contains(getPackageName());
    }

    private void beDefault()
    {
        InputMethodManager mInputMethodManager = (InputMethodManager) getApplicationContext().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        // The picker is a system dialog; the user's choice is seen later through
        // onWindowFocusChanged.
        mInputMethodManager.showInputMethodPicker();
    }

    private void goOpenInputActivity()
    {
        Intent intent = new Intent(Settings.ACTION_INPUT_METHOD_SETTINGS);
        startActivity(intent);
    }
}
