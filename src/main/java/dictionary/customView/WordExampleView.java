/*
 * Custom LinearLayout that inflates the word_info_example layout into itself and fills its pinyin,
 * English and Chinese text views from a WordInfo.WordExample. When the pronounce button is tapped,
 * it reads the Chinese sentence aloud through the iFlytek SpeechSynthesizer. All constructors lead
 * to the three-argument one, which keeps the context and looks up the child views once. After
 * that, showExample must be called to fill or hide the block. Each tap builds a fresh synthesizer
 * in readContent and applies setParameter to it. While audio plays, the button background swaps
 * between the speaking and speaker icons.
 */
package dictionary.customView;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechSynthesizer;
import com.iflytek.cloud.SynthesizerListener;

import dictionary.entity.WordInfo;

import privovan.icboard.R;

import java.util.List;

/**
 * Description : 自定义单词示例view
 */
public class WordExampleView extends LinearLayout {
    /**
     * 上下文对象
     */
    private Context mContext;
    /**
     * 例句外层布局
     */
    private LinearLayout container_chinese_mean_item_exams;
    /**
     * 示例拼音
     */
    private TextView tv_word_info_chinese_exam_pinyin;
    /**
     * 示例翻译
     */
    private TextView tv_word_info_chinese_exam_english;
    /**
     * 示例语句
     */
    private TextView tv_word_info_chinese_exam_chinese;
    /**
     * 示例发音按钮
     */
    private ImageButton ibt_word_info_chinese_exam_pron;
    /**
     * 例句分割线
     */
    private ImageView iv_example_split;

    public WordExampleView(Context context) {
        this(context, null);
    }

    public WordExampleView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public WordExampleView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Kept for readContent, which needs a context both to create the synthesizer and to show
        // the failure toast.
        this.mContext = context;
        // 初始化对象
        initView(context);
    }

    private void initView(Context context) {
        // Passing this as the root attaches the inflated layout to this view, so the findViewById
        // calls below search the inflated children.
        View view = View.inflate(context, R.layout.word_info_example, this);
        // 初始化view
        container_chinese_mean_item_exams = view.findViewById(R.id.container_chinese_mean_item_exams);
        tv_word_info_chinese_exam_chinese = view.findViewById(R.id.tv_word_info_chinese_exam_chinese);
        tv_word_info_chinese_exam_english = view.findViewById(R.id.tv_word_info_chinese_exam_english);
        tv_word_info_chinese_exam_pinyin = view.findViewById(R.id.tv_word_info_chinese_exam_pinyin);
        ibt_word_info_chinese_exam_pron = view.findViewById(R.id.ibt_word_info_chinese_exam_pron);
        iv_example_split = view.findViewById(R.id.iv_example_split);
    }

    /**
     * 显示例句(只显示第一个)
     */
    public void showExample(List<WordInfo.WordExample> wordExampleList) {
        // 若为空
        if (wordExampleList == null || wordExampleList.size() < 1) {
            // A null or empty list collapses the whole example block; texts and the click listener
            // from an earlier call stay set but are not visible.
            container_chinese_mean_item_exams.setVisibility(View.GONE);
            return;
        }
        container_chinese_mean_item_exams.setVisibility(View.VISIBLE);
        // 这里只取第一个
        WordInfo.WordExample wordExample = wordExampleList.get(0);
        tv_word_info_chinese_exam_pinyin.setText(wordExample.getPinyin());
        tv_word_info_chinese_exam_english.setText(wordExample.getEnglish());
        tv_word_info_chinese_exam_chinese.setText(wordExample.getChinese());
        // The list form always hides the divider, while the indexed form never touches it, so the
        // divider keeps whatever state the layout or an earlier call gave it.
        iv_example_split.setVisibility(GONE);
        // 设置例句按钮点击事件
        ibt_word_info_chinese_exam_pron.setOnClickListener(v -> {
            // The lambda captures this example, so a later showExample call replaces the listener
            // and the button then reads the new sentence.
            readContent(wordExample.getChinese());
        });
    }

    /**
     * Shows one example. Unlike the list form, it strips &quot; entities from the pinyin and
     * English text and leaves the divider untouched.
     */
    public void showExample(WordInfo.WordExample wordExample, int index) {
        if (wordExample == null) {
            container_chinese_mean_item_exams.setVisibility(View.GONE);
            return;
        }
        container_chinese_mean_item_exams.setVisibility(View.VISIBLE);
        // replaceAll takes a regular expression, but &quot; holds no special characters, so each
        // literal occurrence is removed; the Chinese sentence is shown unchanged.
        tv_word_info_chinese_exam_pinyin.setText(wordExample.getPinyin().replaceAll("&quot;",""));
        tv_word_info_chinese_exam_english.setText(wordExample.getEnglish().replaceAll("&quot;",""));
        tv_word_info_chinese_exam_chinese.setText(wordExample.getChinese());
        // 设置例句按钮点击事件
        ibt_word_info_chinese_exam_pron.setOnClickListener(v -> {
            readContent(wordExample.getChinese());
        });
    }

    private void readContent(String text) {
        //1.创建 SpeechSynthesizer 对象
        SpeechSynthesizer mTts = SpeechSynthesizer.createSynthesizer(mContext, null);
        //2.合成参数设置
        setParameter(mTts);
        // Speaking starts asynchronously with the parameters set just above. Any non-zero return
        // code is treated as failure and only shows a toast; the button icon is left as it was.
        int code = mTts.startSpeaking(text, new SynthesizerListener() {
            @Override
            public void onSpeakBegin() {
                // 开始
                ibt_word_info_chinese_exam_pron.setBackgroundResource(R.drawable.icon_speaking);
            }

            @Override
            public void onSpeakPaused() {
            }

            @Override
            public void onSpeakResumed() {
            }

            @Override
            public void onBufferProgress(int i, int i1, int i2, String s) {

            }

            @Override
            public void onSpeakProgress(int i, int i1, int i2) {

            }

            @Override
            public void onCompleted(SpeechError speechError) {
                // 结束
                ibt_word_info_chinese_exam_pron.setBackgroundResource(R.drawable.icon_speaker);
            }

            @Override
            public void onEvent(int i, int i1, int i2, Bundle bundle) {

            }
        });
        if (code != 0) {
            Toast.makeText(mContext, "语音合成失败", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * 参数设置
     *
     * @param mTts
     */
    public void setParameter(SpeechSynthesizer mTts) {
        // 清空参数
        mTts.setParameter("params", null);
        // 根据合成引擎设置相应参数
        mTts.setParameter("engine_type", "cloud");
        // 设置在线合成发音人
        mTts.setParameter("voice_name", "xiaoyan");
        //设置合成语速
        mTts.setParameter("speed", "10");
        //设置合成音调
        mTts.setParameter("pitch", "50");
        //设置合成音量
        mTts.setParameter("volume", "50");
        //设置播放器音频流类型
        mTts.setParameter("stream_type", "3");
        // 设置播放合成音频打断音乐播放
        mTts.setParameter("request_audio_focus", "true");
    }

}
