/*
 * Hosts a view pager whose page 0 is always the keyboard. The voice, gesture, emoji, word
 * dictionary and more-candidate pages are each created the first time they are asked for and
 * reused after that. Each show method calls exit on every page, then finds or appends the page it
 * needs, switches the pager to it, records it in curPage and initialises it. curPage decides
 * whether onInterceptTouchEvent turns horizontal swipes into leftMove or rightMove callbacks.
 * Popup windows for a leader guide, a web-word candidate and a long-press hint are all anchored to
 * the inflated layout.
 */
package privovan.icboard.input.view;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import privovan.icboard.R;
import privovan.icboard.entity.Word;
import privovan.icboard.input.adapter.OperateViewAdapter;
import privovan.icboard.input.customInterface.CandidateTransferListener;
import privovan.icboard.input.customInterface.CustomEventListener;
import privovan.icboard.input.customInterface.WebWordListener;
import privovan.icboard.input.pager.BasePager;
import privovan.icboard.input.pager.EmojiPager;
import privovan.icboard.input.pager.GesturePager;
import privovan.icboard.input.pager.KeyBoardPager;
import privovan.icboard.input.pager.MoreCandidatePager;
import privovan.icboard.input.pager.VoicePager;
import privovan.icboard.input.pager.WordDictionaryPager;
import privovan.icboard.utils.PrefUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SoftKeyBoardContainer extends LinearLayout implements NoPreloadViewPager.OnPageChangeListener {


    private NoPreloadViewPager vp_show;
    private PopupWindow longPressWindow;
    OperateViewAdapter mAdapter;
    private View inflate;
    /**
     * Its order matches the adapter positions. Pages are only appended, so each page keeps its
     * index and index 0 stays the keyboard.
     */
    private List<BasePager> pagerList = new ArrayList<>();
    private Context mContext;
    /**
     * The page most recently shown by one of the show methods.
     */
    private BasePager curPage;
    private CustomEventListener mCustomEventListener;
    /**
     * Down point of the current gesture, used to measure the swipe distance in
     * onInterceptTouchEvent.
     */
    private int startX;
    private int startY;
    private PopupWindow popupWebWordWindow;
    private WebWordListener webWordListener;


    public SoftKeyBoardContainer(Context context) {
        this(context, null);
    }

    public SoftKeyBoardContainer(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public SoftKeyBoardContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        initView();
    }


    private void initView() {
        // Because this container is passed as the root, the layout is attached here and the
        // returned view is the container itself. It later serves as the anchor for popups and for
        // findViewById.
        inflate = View.inflate(mContext, R.layout.view_key_board_container, this);
        vp_show = inflate.findViewById(R.id.vp_show);
        vp_show.setOffscreenPageLimit(0);
        pagerList.add(new KeyBoardPager(mContext, this));
        curPage = pagerList.get(0);
        mAdapter = new OperateViewAdapter(mContext, pagerList);
        vp_show.setAdapter(mAdapter);
        vp_show.setCurrentItem(0);
        vp_show.setOnPageChangeListener(this);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * hidePb and getKeyBoardView go to page 0, the keyboard page.
     */
    public void hidePb() {
        pagerList.get(0).hidePb();
    }

    public View getKeyBoardView() {
        return pagerList.get(0).getKeyBoardView();
    }


    /**
     * callBack is used only when the VoicePager is first created. Later calls reuse the existing
     * page and ignore the new callback.
     */
    public void showVoice(VoicePager.VoiceCallBack callBack) {
        closePager();
        int size = pagerList.size();
        for (int i = 0; i < size; i++) {
            BasePager basePager = pagerList.get(i);
            if (basePager instanceof VoicePager) {
                curPage = basePager;
                vp_show.setCurrentItem(i);
                basePager.initDate();
                return;
            }
        }
        // The new page is appended at index size, which becomes its pager position once the
        // adapter is notified.
        VoicePager voicePager = new VoicePager(mContext, this, callBack);
        curPage = voicePager;
        pagerList.add(voicePager);
        // The adapter is notified before setCurrentItem(size), so the pager already knows about
        // the new position when it switches to it.
        mAdapter.notifyDataSetChanged();
        vp_show.setCurrentItem(size);
        voicePager.initDate();
    }

    /**
     * Exits every page, including the one about to be shown, which its show method then
     * initialises again.
     */
    private void closePager() {
        for (BasePager pager : pagerList) {
            pager.exit();
        }
    }

    /**
     * Works like showVoice, and the callback likewise takes effect only when the page is created.
     */
    public void showGesture(GesturePager.GestureCallBack callBack) {
        closePager();
        int size = pagerList.size();
        for (int i = 0; i < size; i++) {
            BasePager basePager = pagerList.get(i);
            if (basePager instanceof GesturePager) {
                curPage = basePager;
                vp_show.setCurrentItem(i);
                basePager.initDate();
                return;
            }
        }
        GesturePager gesturePager = new GesturePager(mContext, this, callBack);
        curPage = gesturePager;
        pagerList.add(gesturePager);
        mAdapter.notifyDataSetChanged();
        vp_show.setCurrentItem(size);
        gesturePager.initDate();
    }

    public void showEmoji() {
        closePager();
        int size = pagerList.size();
        for (int i = 0; i < size; i++) {
            BasePager basePager = pagerList.get(i);
            if (basePager instanceof EmojiPager) {
                curPage = basePager;
                vp_show.setCurrentItem(i);
                basePager.initDate();
                return;
            }
        }
        EmojiPager emojiPager = new EmojiPager(mContext, this);
        curPage = emojiPager;
        pagerList.add(emojiPager);
        mAdapter.notifyDataSetChanged();
        vp_show.setCurrentItem(size);
        emojiPager.initDate();
    }

    /**
     * Unlike the other show methods, this does not call initDate on the keyboard page.
     */
    public void showKeyBoard() {
        closePager();
        vp_show.setCurrentItem(0);
        curPage = pagerList.get(0);
    }

    public void setEventListener(CustomEventListener eventListener) {
        this.mCustomEventListener = eventListener;
    }

    /**
     * The word is passed to initDate both when the dictionary page is reused and when it is
     * created.
     */
    public void showWebBrower(Object word) {
        closePager();
        int size = pagerList.size();
        for (int i = 0; i < size; i++) {
            BasePager basePager = pagerList.get(i);
            if (basePager instanceof WordDictionaryPager) {
                curPage = basePager;
                vp_show.setCurrentItem(i);
                basePager.initDate(word);
                return;
            }
        }
        WordDictionaryPager wordDictionaryPager = new WordDictionaryPager(mContext, this);
        curPage = wordDictionaryPager;
        pagerList.add(wordDictionaryPager);
        mAdapter.notifyDataSetChanged();
        vp_show.setCurrentItem(size);
        wordDictionaryPager.initDate(word);
    }

    public void showCandidateMoreOrLess(boolean isCanShowMoreCand, List<Word> wordList, List<String> enWordList, CandidateTransferListener mTransferListener) {
        if (!isCanShowMoreCand) {
            showKeyBoard();
        } else {
            showCandidateMore(wordList, enWordList, mTransferListener);
        }
    }

    /**
     * On reuse, the new lists and listener go to the existing MoreCandidatePager, so its content
     * is replaced each time.
     */
    private void showCandidateMore(List<Word> wordList, List<String> enWordList, CandidateTransferListener mTransferListener) {
        closePager();
        int size = pagerList.size();
        for (int i = 0; i < size; i++) {
            BasePager basePager = pagerList.get(i);
            if (basePager instanceof MoreCandidatePager) {
                curPage = basePager;
                vp_show.setCurrentItem(i);
                MoreCandidatePager moreCandidatePager = (MoreCandidatePager) basePager;
                moreCandidatePager.showCandidateMore(wordList, enWordList, mTransferListener);
                return;
            }
        }
        MoreCandidatePager moreCandidatePager = new MoreCandidatePager(mContext, this);
        curPage = moreCandidatePager;
        pagerList.add(moreCandidatePager);
        mAdapter.notifyDataSetChanged();
        vp_show.setCurrentItem(size);
        moreCandidatePager.showCandidateMore(wordList, enWordList, mTransferListener);
    }

    /**
     * showVoice only appends a VoicePager when none exists, so at most one page receives operate.
     */
    public void continueListener() {
        for (BasePager pager : pagerList) {
            if (pager instanceof VoicePager) {
                ((VoicePager) pager).operate();
            }
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }


    /**
     * Shows a full-screen popup of the given layout, which must contain btn_try. Tapping the
     * button stores true under key and dismisses the popup, which is not kept in any field.
     */
    public void showLeaderView(int resId, final String key) {
        View leaderView = View.inflate(mContext, resId, null);
        Button btn_try = leaderView.findViewById(R.id.btn_try);
        final PopupWindow popupWindow = new PopupWindow(leaderView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupWindow.setFocusable(false);
        popupWindow.showAtLocation(inflate, Gravity.CENTER, 0, 0);
        btn_try.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                PrefUtil.pushBoolan(mContext, key, true);
                popupWindow.dismiss();
            }
        });

    }

    /**
     * Dismisses the popup and drops the reference, so each showWebCandidate starts with no popup
     * open.
     */
    public void closeWebCandidate() {
        if (popupWebWordWindow != null) {
            if (popupWebWordWindow.isShowing()) {
                popupWebWordWindow.dismiss();
            }
            popupWebWordWindow = null;
        }
    }

    /**
     * Expects JSON with a "word" field. An empty word, or one that appears in candidateWords, shows
     * nothing. A missing field throws JSONException, which is caught and logged, so no popup
     * appears.
     */
    public void showWebCandidate(String wordStr, List<String> candidateWords) {
        closeWebCandidate();
        try {
            JSONObject jsonObject = new JSONObject(wordStr);
            String word = jsonObject.getString("word");
            if (TextUtils.isEmpty(word)) {
                return;
            }
            if (contains(candidateWords, word)) {
                return;
            }
            WebCandidateView view = new WebCandidateView(mContext);
            view.setListener(webWordListener);
            // The view receives the whole JSON string, not only the extracted word.
            view.setText(wordStr, candidateWords);
            popupWebWordWindow = new PopupWindow(view, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
            popupWebWordWindow.setBackgroundDrawable(new BitmapDrawable());// 需要设置
            popupWebWordWindow.setOutsideTouchable(false);// 外面不可点击
            popupWebWordWindow.setFocusable(false);// 不需要获取焦点
            float density = mContext.getResources().getDisplayMetrics().density;
            // Placed at the right edge with a y offset of -135 dp. At density 2, for example, the
            // offset is -270 px.
            popupWebWordWindow.showAtLocation(inflate, Gravity.RIGHT, 0, (int) (-135 * density));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public boolean contains(List<String> candidateWords, String word) {
        return candidateWords.contains(word);
    }

    public void setListener(WebWordListener listener) {
        webWordListener = listener;
    }

    /**
     * Shows a hint popup 50 dp down from the top-left and makes gray_layout visible.
     * closeLongPressLeader hides both.
     */
    public void showLongPressLeader() {
        View view = View.inflate(mContext, R.layout.view_longpress_leader, null);
        longPressWindow = new PopupWindow(view, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
        longPressWindow.setBackgroundDrawable(new BitmapDrawable());// 需要设置
        longPressWindow.setOutsideTouchable(false);// 外面不可点击
        longPressWindow.setFocusable(false);// 不需要获取焦点
        float density = mContext.getResources().getDisplayMetrics().density;
        longPressWindow.showAtLocation(inflate, Gravity.NO_GRAVITY, 0, (int) (50 * density));
        inflate.findViewById(R.id.gray_layout).setVisibility(VISIBLE);

    }

    public boolean isShowLongPressLeader() {
        if (longPressWindow != null && longPressWindow.isShowing()) {
            return true;
        }
        return false;
    }


    /**
     * gray_layout is hidden only if the window is still showing. Otherwise only the reference is
     * cleared.
     */
    public void closeLongPressLeader() {
        if (longPressWindow != null) {
            if (longPressWindow.isShowing()) {
                inflate.findViewById(R.id.gray_layout).setVisibility(GONE);
                longPressWindow.dismiss();
            }
            longPressWindow = null;
        }
    }

    /**
     * leftMove and rightMove have the same body and pass obj to the dictionary page. The caller
     * decides which item obj is.
     */
    public void leftMove(Object obj) {
        for (BasePager pager : pagerList) {
            if (pager instanceof WordDictionaryPager) {
                pager.initDate(obj);
            }
        }
    }

    public void rightMove(Object obj) {
        for (BasePager pager : pagerList) {
            if (pager instanceof WordDictionaryPager) {
                pager.initDate(obj);
            }
        }
    }

    /**
     * Swipes are acted on only while the dictionary page is current. For example, a down at x =
     * 300 and a move to x = 420 with 30 px of vertical change gives dx = 120, which is larger than
     * the vertical change and past 100, so leftMove is called. A finger moving right calls
     * leftMove, and a finger moving left calls rightMove.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startX = (int) ev.getX();
                startY = (int) ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (curPage instanceof WordDictionaryPager) {
                    int moveX = (int) ev.getX();
                    int moveY = (int) ev.getY();
                    int x = moveX - startX;
                    int y = moveY - startY;
                    // Drags that are mostly vertical go to the default handling, so the page's own
                    // content still receives them.
                    if (Math.abs(y) > Math.abs(x)){
                        return super.onInterceptTouchEvent(ev);
                    }
                    if (x > 100) {
                        if (mCustomEventListener != null) {
                            mCustomEventListener.leftMove();
                        }
                        // Returning true intercepts the gesture. Children get ACTION_CANCEL and
                        // later events go to this view's onTouchEvent, so one swipe triggers one
                        // callback.
                        return true;
                    }
                    if (x < -100) {
                        if (mCustomEventListener != null) {
                            mCustomEventListener.rightMove();
                        }
                        return true;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                break;
            default:
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }


}
