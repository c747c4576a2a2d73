/*
 * Adapts Word candidates to rows showing Chinese text, pinyin in a ToneView and an English suffix.
 * A short click reports the word to the CandidateTransferListener. A long press moves a yellow
 * highlight to that row and records its position in curLongPress. After that, getLeftItem and
 * getRightItem step the highlight one row at a time and return the newly highlighted word. viewMap
 * keeps each inflated view by position so the highlight can be moved, and notifyData clears it.
 */
package privovan.icboard.input.adapter;

import android.animation.AnimatorInflater;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import privovan.icboard.R;
import privovan.icboard.entity.Word;
import privovan.icboard.input.customInterface.CandidateTransferListener;
import privovan.icboard.input.view.ToneView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 横滑ListView的Adapter，适用于英文和中文都兼容型Adapter
 */
public class HorizontalScrollViewAdapter extends BaseHorizontalViewAdapter<Word> {

    private CandidateTransferListener mCandidateTransferListener;
    private List<Word> wordList;

    private LayoutInflater mInflater;

    /**
     * Position of the highlighted row, or -1 when no row is highlighted.
     */
    private int curLongPress = -1;

    /**
     * An entry is added only when a view is newly inflated, keyed by the position it was first
     * built for; recycled views are not re-keyed.
     */
    private Map<Integer, View> viewMap;

    public HorizontalScrollViewAdapter(Context context) {
        super(context);
        mInflater = LayoutInflater.from(context);
        viewMap = new HashMap<>();
    }

    @Override
    public int getCount() {
        if (null != wordList) {
            return wordList.size();
        }
        return -1;
    }

    @Override
    public Word getItem(int position) {
        // Returns null for a missing or empty list; an out-of-range position on a non-empty list
        // still throws.
        if (null != wordList && wordList.size() != 0) {
            return wordList.get(position);
        }
        return null;
    }

    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.cand_chinese_text, parent, false);
            viewMap.put(position,convertView);
            holder.chineseText = convertView.findViewById(R.id.tv_chinese_text);
            holder.pinyinText = convertView.findViewById(R.id.tv_pinyin_text);
            holder.suffixText = convertView.findViewById(R.id.tv_item_suffix);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final Word word = getItem(position);
        if (null != word) {
            holder.chineseText.setText(word.getChinese());
            holder.pinyinText.setText(word.getPinyin());
            holder.suffixText.setText(word.getEnglish());
        }

        // State list animators exist from API 21 (Lollipop), so older devices get no press
        // animation.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            convertView.setStateListAnimator(AnimatorInflater.loadStateListAnimator(mContext, R.anim.press_stated_list));
        }

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCandidateTransferListener != null) {
                    mCandidateTransferListener.onClick(v, word, position);
                }
            }
        });

        convertView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (mCandidateTransferListener != null) {
                    // The old highlight is cleared only when curLongPress is a valid position in
                    // the current list; after notifyData it is -1, so nothing is cleared.
                    if(wordList!=null && curLongPress>=0 && curLongPress<wordList.size()){
                        viewMap.get(curLongPress).setBackgroundColor(Color.TRANSPARENT);
                    }
                    mCandidateTransferListener.onLongClick(v, word, position);
                    curLongPress = position;
                    // RGB 249,224,142 is the highlight colour, also used by getLeftItem and
                    // getRightItem; nothing is highlighted when no listener is set.
                    v.setBackgroundColor(Color.rgb(249, 224, 142));
                }
                // Returning true consumes the long press, so no click follows it.
                return true;
            }
        });
        return convertView;
    }

    @Override
    public void notifyData(List<Word> words) {
        if(viewMap!=null){
            viewMap.clear();
        }
        // The highlighted view went with the old list, so nothing stays long-pressed.
        curLongPress = -1;
        wordList = words;
    }

    @Override
    public Object getLeftItem() {
        // Stops at row 0 and when nothing is highlighted (-1). Example: with curLongPress at 2,
        // the highlight moves to row 1 and wordList.get(1) is returned.
        if(curLongPress<=0){
            return null;
        }
        viewMap.get(curLongPress).setBackgroundColor(Color.TRANSPARENT);
        curLongPress--;
        viewMap.get(curLongPress).setBackgroundColor(Color.rgb(249, 224, 142));
        return wordList.get(curLongPress);
    }

    @Override
    public Object getRightItem() {
        Log.d("viewMap", "getRightItem: "+viewMap.size());
        // The bound is viewMap.size(), not the list size. Example: with views stored for positions
        // 0 to 4 and curLongPress at 3, the highlight moves to 4; at 4 the method returns null.
        if (curLongPress==-1 || curLongPress>=viewMap.size()-1){
            return null;
        }
        viewMap.get(curLongPress).setBackgroundColor(Color.TRANSPARENT);
        curLongPress++;
        viewMap.get(curLongPress).setBackgroundColor(Color.rgb(249, 224, 142));
        return wordList.get(curLongPress);
    }

    private class ViewHolder {
        TextView chineseText;
        ToneView pinyinText;
        TextView suffixText;
    }

    @Override
    public void setmCandidateTransferListener(CandidateTransferListener mCandidateTransferListener) {
        this.mCandidateTransferListener = mCandidateTransferListener;
    }
}
