/*
 * Adapts a list of English strings to candidate views. notifyData swaps in the list. getView
 * inflates or reuses a row, shows the word, and sets a click listener that reports the word and
 * its position to the CandidateTransferListener, if one is set.
 */
package privovan.icboard.input.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import privovan.icboard.R;
import privovan.icboard.input.customInterface.CandidateTransferListener;

import java.util.List;

/**
 * 专用于英文的Adapter
 */
public class HorizontalEnglishViewAdapter extends BaseHorizontalViewAdapter<String> {

    private CandidateTransferListener mCandidateTransferListener;
    private List<String> wordList;

    public HorizontalEnglishViewAdapter(Context context) {
        super(context);
    }

    @Override
    public int getCount() {
        // -1 means notifyData has not supplied a list yet; an empty list gives 0.
        if (null != wordList) {
            return wordList.size();
        }
        return -1;
    }

    @Override
    public String getItem(int position) {
        return wordList.get(position);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // A new row stores its ViewHolder as its tag; a recycled row reads it back instead of
        // calling findViewById again.
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.candi_english_text, null);
            viewHolder = new ViewHolder();
            viewHolder.englishText = convertView.findViewById(R.id.tv_cand_english);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.englishText.setText(getItem(position));

        // A fresh listener is set on each bind, so a reused row reports the position it was last
        // bound to.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCandidateTransferListener != null) {
                    mCandidateTransferListener.onClick(v, wordList.get(position), position);
                }
            }
        });

        return convertView;
    }

    @Override
    public void notifyData(List<String> words) {
        // Only the reference is stored, so later changes to the caller's list show through
        // getItem.
        wordList = words;
    }

    @Override
    public void setmCandidateTransferListener(CandidateTransferListener mCandidateTransferListener) {
        this.mCandidateTransferListener = mCandidateTransferListener;
    }

    private class ViewHolder {
        TextView englishText;
    }
}
