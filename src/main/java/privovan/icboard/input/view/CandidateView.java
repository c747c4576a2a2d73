/*
 * Candidate bar above the keyboard. It holds a horizontal scroller of suggestions and toggles for
 * more candidates, gesture, voice, emoji, settings and closing. The host pushes either Word
 * candidates or English strings; the last call replaces the other kind, and the more/less toggle
 * is visible only when the scroller's init call returns true. Toggle changes go to the hosting
 * context cast to NewInputService. Gesture, voice and emoji act as a radio group, since checking
 * one unchecks the others. showCandidate switches between the suggestion row and the operations
 * row.
 */
package privovan.icboard.input.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import privovan.icboard.R;
import privovan.icboard.entity.Word;
import privovan.icboard.input.adapter.BaseHorizontalViewAdapter;
import privovan.icboard.input.customInterface.CandidateTransferListener;
import privovan.icboard.input.service.NewInputService;

import java.util.List;

public class CandidateView extends FrameLayout implements CompoundButton.OnCheckedChangeListener {
    private ProgressBar pb_wait;//等待的进度
    private CheckBox cb_moreOrLess,cb_setting,cb_gesture,cb_voice,cb_emoji,cb_close_input;
    private LinearLayout layout_show_candidate;
    private RelativeLayout layout_operate;
    private MyHorizontalScrollView mMyHorizontalScrollView;//候选框
    /**
     * After any notify call at most one of wordList and englishWords is non-null; both start null.
     */
    private List<Word> wordList=null;
    private List<String> englishWords=null;
    /**
     * Indices 0, 1 and 2 match the positions passed to hiddenState from onCheckedChanged.
     */
    private CheckBox[] cbList;
    /**
     * Cast to NewInputService in onCheckedChanged, so this view must be created with that service
     * as its context.
     */
    private Context mContext;

    public CandidateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext=context;

    }

    /**
     * Child views can only be found once inflation has finished, so lookups and listeners are set
     * here rather than in the constructor.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initView();
        initEvent();
    }

    private void initView() {

        mMyHorizontalScrollView=findViewById(R.id.id_horizontalScrollView);
        pb_wait=findViewById(R.id.pb_word_info_wait);
        layout_show_candidate=findViewById(R.id.layout_show_candidate);
        cb_moreOrLess=findViewById(R.id.cb_candidate_more_less);
        layout_operate=findViewById(R.id.layout_operate);

        cb_gesture=findViewById(R.id.cb_gesture);
        cb_voice=findViewById(R.id.cb_voice);
        cb_setting=findViewById(R.id.cb_setting);
        cb_close_input=findViewById(R.id.cb_close_input);
        cb_emoji=findViewById(R.id.cb_emoji);

        cbList=new CheckBox[]{cb_gesture, cb_voice, cb_emoji};
    }

    private void initEvent() {
        cb_gesture.setOnCheckedChangeListener(this);
        cb_moreOrLess.setOnCheckedChangeListener(this);
        cb_close_input.setOnCheckedChangeListener(this);
        cb_setting.setOnCheckedChangeListener(this);
        cb_voice.setOnCheckedChangeListener(this);
        cb_emoji.setOnCheckedChangeListener(this);
    }

    /**
     * 设置候选词的适配器
     * @param adapter 候选词的适配器
     */
    public void setCandAdapter(BaseHorizontalViewAdapter adapter){
        mMyHorizontalScrollView.setAdapter(adapter);
    }

    /**
     * 更新内置候选词
     */
    public void notifyData(List<Word> list){
        Log.d("request", "notifyData: 候选栏更新");
        pb_wait.setVisibility(GONE);
        wordList=list;
        englishWords=null;
        // A false return hides the more/less toggle but keeps its space; true shows it.
        if(!mMyHorizontalScrollView.initDatas(list)){
            cb_moreOrLess.setVisibility(INVISIBLE);
        }else{
            cb_moreOrLess.setVisibility(VISIBLE);
        }
    }

    /**
     * 更新英语候选词
     * @param englishWords 英语候选词
     */
    public void notifyEnglishData(List<String> englishWords){
        pb_wait.setVisibility(GONE);
        this.englishWords=englishWords;
        // Clearing the other list makes getWordList and getEnglishWords report only the latest
        // source.
        wordList=null;
        if(!mMyHorizontalScrollView.initEnglishData(englishWords)){
            cb_moreOrLess.setVisibility(INVISIBLE);
        }else{
            cb_moreOrLess.setVisibility(VISIBLE);
        }
    }

    /**
     * 设置候选词监听
     * @param candidateTransferListener 候选词监听接口
     */
    public void setCandidateTransferListener(CandidateTransferListener candidateTransferListener) {
        mMyHorizontalScrollView.setCandidateTransferListener(candidateTransferListener);
    }

    /**
     * 是否显示候选词
     */
    public void showCandidate(boolean show) {
        // Exactly one of the two rows is visible after each call.
        if(show){
            layout_show_candidate.setVisibility(VISIBLE);
            layout_operate.setVisibility(GONE);
        }else{
            layout_show_candidate.setVisibility(GONE);
            layout_operate.setVisibility(VISIBLE);
        }
    }

    /**
     * 显示等待状态
     */
    public void showWait(){
        // notifyData hides the spinner, so it has to run before the spinner is shown again.
        // Passing null also clears both candidate lists.
        notifyData(null);
        pb_wait.setVisibility(VISIBLE);
    }

    /**
     * 恢复候选框到原始状态
     */
    public void reduction(){
        // Each box that was checked fires onCheckedChanged with false, so the service is told to
        // close the more-candidates, emoji, voice and gesture views.
        cb_moreOrLess.setChecked(false);
        cb_emoji.setChecked(false);
        cb_voice.setChecked(false);
        cb_gesture.setChecked(false);
    }

    /**
     * Unchecks every toggle in cbList except index pos. Each one that was checked fires
     * onCheckedChanged with false.
     */
    private void hiddenState(int pos){
        for(int i=0;i< cbList.length;i++){
            if(i!=pos)
                cbList[i].setChecked(false);
        }
    }

    /**
     * 获取内部候选词
     */
    public List<Word> getWordList() {
        return wordList;
    }

    /**
     * 获取英语候选词
     */

    public List<String> getEnglishWords() {
        return englishWords;
    }

    /**
     * 获取左侧的候选词条目
     */
    public Object getLeftObj()
    {
        return mMyHorizontalScrollView.getLeftItem();
    }

    /**
     * 获取右侧的候选词条目
     */
    public Object getRightObj(){
        return mMyHorizontalScrollView.getRightItem();
    }

    /**
     * 获取候选词个数
     */
    public int getCandidateNum() {
        // Counts only built-in candidates; while English candidates are shown this is 0.
        return wordList==null ? 0 : wordList.size();
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // isChecked is the new checked state.
        switch (compoundButton.getId()){
            case R.id.cb_candidate_more_less:
                ((NewInputService)mContext).showMoreCandidate(isChecked);
                break;
            // Settings and close are checkboxes too, so each tap flips their state and their
            // action runs on both check and uncheck.
            case R.id.cb_setting:
                ((NewInputService)mContext).startApp();
                break;
            case R.id.cb_close_input:
                ((NewInputService)mContext).hideWindow();
                break;
            case R.id.cb_gesture:
                // Only a check clears the others, so an uncheck fired from hiddenState does not
                // uncheck the toggle just tapped. The others fire with false first (back to the
                // keyboard), so the page opened after them stays shown.
                if(isChecked)
                    hiddenState(0);
                ((NewInputService)mContext).showGesture(isChecked);
                break;
            case R.id.cb_voice:
                if(isChecked)
                    hiddenState(1);
                ((NewInputService)mContext).showVoice(isChecked);
                break;
            case R.id.cb_emoji:
                if(isChecked)
                    hiddenState(2);
                ((NewInputService)mContext).showEmoji(isChecked);
                break;
        }
    }
}
