/*
 * Shows a static about screen whose title, contact text and note are filled from Chinese or
 * English string resources, chosen once in onCreate by the stored language code.
 */
package privovan.icboard.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import privovan.icboard.R;
import privovan.icboard.utils.ConstantValus;

public class AboutUsActivity extends AppCompatActivity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);

        initView();
    }

    private void initView() {
        // Any code other than exactly "zh" gets the English texts.
        if (ConstantValus.SYSTEM_LANGUAGE.equals("zh")) {
            ((TextView) findViewById(R.id.about_title)).setText("关于我们");
            ((TextView) findViewById(R.id.tv_about_us_connect)).setText(R.string.about_us_connect_us_zh);
            ((TextView) findViewById(R.id.tv_about_us_note)).setText(R.string.about_us_note_zh);
        } else {
            ((TextView) findViewById(R.id.about_title)).setText("about us");
            ((TextView) findViewById(R.id.tv_about_us_connect)).setText(R.string.about_us_connect_us_en);
            ((TextView) findViewById(R.id.tv_about_us_note)).setText(R.string.about_us_note_en);
        }
    }

    /**
     * Public with a View parameter so a layout click attribute can call it; it only closes this
     * screen.
     */
    public void exit(View view){
        finish();
    }
}
