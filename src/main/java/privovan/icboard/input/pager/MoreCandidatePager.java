/*
 * Shows every current candidate in a flow layout and forwards picks to the listener it is given.
 */
package privovan.icboard.input.pager;

import android.content.Context;
import android.view.View;

import privovan.icboard.R;
import privovan.icboard.entity.Word;
import privovan.icboard.input.customInterface.CandidateTransferListener;
import privovan.icboard.input.view.FlowLayout;
import privovan.icboard.input.view.SoftKeyBoardContainer;

import java.util.List;

/**
 * The full page of candidates opened from the bar's "more" toggle.
 */
public class MoreCandidatePager extends BasePager {

    /**
     * Set by initView during the super constructor, so it has no initializer of its own.
     */
    private FlowLayout flow_more_candidate;

    public MoreCandidatePager(Context context, SoftKeyBoardContainer mKeyContainer) {
        super(context, mKeyContainer);
    }

    @Override
    public View initView() {
        View view = View.inflate(mContext, R.layout.pager_more_candidate, null);
        flow_more_candidate = view.findViewById(R.id.flow_more_candidate);
        return view;
    }

    public void showCandidateMore(List<Word> wordList, List<String> enWordList, CandidateTransferListener mTransferListener) {
        // The old views are removed first, so opening the page again replaces the candidates
        // instead of adding a second copy.
        flow_more_candidate.removeAllViews();
        // The word list and the English list are passed through unchanged, together with the
        // listener that receives the picks.
        flow_more_candidate.addWordList(wordList, enWordList, mTransferListener);
    }
}
