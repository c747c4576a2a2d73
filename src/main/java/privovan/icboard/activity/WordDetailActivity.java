/*
 * Shows one Word passed in the launching intent under "word" and lets the user leave by the back
 * button or a rightward swipe. A second button opens a full-width popup holding an editable text
 * field below that button.
 */
package privovan.icboard.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.TextView;

import privovan.icboard.R;
import privovan.icboard.entity.Word;

public class WordDetailActivity extends AppCompatActivity implements View.OnClickListener
{
    private TextView tv_detail_word;
    private TextView tv_detail_english;
    private TextView tv_detail_pinyin;
    private TextView tv_detail_suffix;
    private ImageButton ib_detail_back;
    private int startX;
    /**
     * Built once in initView; it is focusable so its EditText can take focus and keyboard input.
     */
    private PopupWindow popup;
    private TextView btn_try;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_word_detail);
        initView();
        initDate();
    }

    private void initDate()
    {
        Intent intent = getIntent();
        Word word = (Word) intent.getSerializableExtra("word");
        // A missing extra leaves the labels as the layout set them; an extra of another
        // Serializable type makes the cast throw ClassCastException.
        if (word != null)
        {
            tv_detail_pinyin.setText("pinyin:"+word.getPinyin());
            tv_detail_suffix.setText("suffix:"+word.getEnglish());
            tv_detail_english.setText("english:"+word.getEnglish());
            tv_detail_word.setText(word.getChinese());
        }
    }

    private void initView()
    {
        tv_detail_word = findViewById(R.id.tv_detail_word);
        tv_detail_english = findViewById(R.id.tv_detail_english);
        tv_detail_pinyin = findViewById(R.id.tv_detail_pinyin);
        tv_detail_suffix = findViewById(R.id.tv_detail_suffix);
        btn_try = findViewById(R.id.btn_try);
        btn_try.setOnClickListener(this);
        ib_detail_back = findViewById(R.id.ib_detail_back);
        ib_detail_back.setOnClickListener(this);
        popup = new PopupWindow(this);
        EditText editText = new EditText(this);
        popup.setContentView(editText);
        popup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popup.setFocusable(true);

    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        switch (event.getAction())
        {
            case MotionEvent.ACTION_DOWN:
                // The touch-down x is kept so each move can measure how far the finger has
                // travelled.
                startX = (int) event.getX();
                break;

            case MotionEvent.ACTION_MOVE:
                int endX = (int) event.getX();
                int disX = endX - startX;

                // Only a rightward drag of more than 150 px finishes: down at 100 and moved to 260
                // gives 160, which closes the screen, while leftward drags give negative values
                // and are ignored. Only touches not consumed by child views reach here.
                if (disX > 150)
                {
                    finish();
                }
                break;

        }
        return super.onTouchEvent(event);
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.btn_try:
                // Anchors the popup just below the tapped button.
                popup.showAsDropDown(v);
                break;

            case R.id.ib_detail_back:
                finish();
                break;

        }
    }
}
