/*
 * Shows one word suggestion delivered as JSON, with its pinyin and translation, in a panel that is
 * hidden when the word is empty or already among the given candidate words. setText parses the
 * JSON and fills the panel. A tap on the panel passes the word and pinyin to the WebWordListener
 * set through setListener, then hides the panel again.
 */
package privovan.icboard.input.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import privovan.icboard.R;
import privovan.icboard.input.customInterface.WebWordListener;
import privovan.icboard.utils.PinyinUtil;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class WebCandidateView extends RelativeLayout implements View.OnClickListener{
    private LinearLayout web_candidate_content;
    private TextView web_candidate_word;
    private TextView web_candidate_pinyin;
    private TextView web_candidate_trans;
    private Context mContext;
    private WebWordListener listener;
    public WebCandidateView(Context context) {
        this(context, null);
    }

    public WebCandidateView(Context context, @Nullable AttributeSet attrs) {
        // Passes -1 as defStyleAttr to the three-argument constructor, which inflates the layout
        // and wires the click.
        this(context, attrs, -1);
    }


    public WebCandidateView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
        initView();
        initEvent();
    }

    public void setListener(WebWordListener listener){
        this.listener = listener;
    }

    private void initEvent() {
        web_candidate_content.setOnClickListener(this);
    }

    private void initView() {
        // Inflating with this as the root attaches the layout's views to this view, so they can be
        // found through the returned view.
        View v = View.inflate(mContext, R.layout.view_candidate_web, this);
        web_candidate_content = v.findViewById(R.id.web_candidate_content);
        web_candidate_word = v.findViewById(R.id.web_candidate_word);
        web_candidate_pinyin = v.findViewById(R.id.web_candidate_pinyin);
        web_candidate_trans = v.findViewById(R.id.web_candidate_trans);
    }

    public void setText(String json, List<String> candidateWords) {
        try {
            JSONObject obj = new JSONObject(json);
            // getString throws JSONException when a key is missing; the catch below only prints it
            // and leaves the visibility unchanged.
            String word = obj.getString("word");
            if(TextUtils.isEmpty(word) || contains(candidateWords, word)) {
                close();
                return;
            }

            // Apostrophe separators become spaces, so "ni'hao" displays as "ni hao"; onClick later
            // reads this spaced form back from the view.
            String pinyin = obj.getString("pinyin").replaceAll("'", " ");
            String trans = obj.getString("trans").replaceAll("_", " ");

            web_candidate_word.setText(word);
            web_candidate_pinyin.setText(pinyin);
            web_candidate_trans.setText(trans);
            setVisibility(VISIBLE);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public boolean contains(List<String> list, String word) {
        // Matches by equals, so only an identical string counts as present.
        return list.contains(word);
    }

    public void close() {
        setVisibility(GONE);
    }

    @Override
    public void onClick(View view) {
        String word = web_candidate_word.getText().toString();
        String pinyin = web_candidate_pinyin.getText().toString();
        //避免多数字
        String pinyinWithoutTone = PinyinUtil.pinyinWithoutTone(pinyin);
        listener.click(word, pinyin, pinyinWithoutTone);
        close();
    }
}
