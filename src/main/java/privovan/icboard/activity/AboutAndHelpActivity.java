/*
 * Shows a small menu screen whose two rows open the feedback screen and the about screen, with the
 * row labels set in Chinese or English when the screen is created. onCreate inflates the layout
 * and calls initView before initEvent, because initEvent attaches listeners to the row fields that
 * initView looks up.
 */
package privovan.icboard.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.widget.LinearLayout;
import android.widget.TextView;

import privovan.icboard.R;
import privovan.icboard.utils.ConstantValus;

public class AboutAndHelpActivity extends AppCompatActivity {

    private LinearLayout layoutAbout;
    private LinearLayout layoutFeedback;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_help);

        initView();
        initEvent();
    }

    private void initEvent() {
        layoutFeedback.setOnClickListener(v -> startActivity(new Intent(AboutAndHelpActivity.this, FeedbackActivity.class)));
        layoutAbout.setOnClickListener(v -> startActivity(new Intent(AboutAndHelpActivity.this, AboutUsActivity.class)));
    }

    private void initView() {
        layoutAbout = findViewById(R.id.layout_about_help_about);
        layoutFeedback = findViewById(R.id.layout_about_help_feedback);

        // Only an exact "zh" language code picks the Chinese labels; any other value, including a
        // regional variant, falls to the English ones.
        if (ConstantValus.SYSTEM_LANGUAGE.equals("zh")) {
            ((TextView)findViewById(R.id.tv_text_about_us)).setText("关于我们");
            ((TextView)findViewById(R.id.tv_text_feedback)).setText("问题反馈");
        } else {
            ((TextView)findViewById(R.id.tv_text_about_us)).setText("about us");
            ((TextView)findViewById(R.id.tv_text_feedback)).setText("feedback");
        }
    }
}
