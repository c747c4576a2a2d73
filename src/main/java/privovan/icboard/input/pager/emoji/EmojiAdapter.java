/*
 * Shows a list of Unicode code points as single-character text items in a RecyclerView and reports
 * taps to a shared listener. Each item view is inflated from one layout. Binding turns the
 * position's code point into text and attaches a click handler, which passes the view, the code
 * point and the current adapter position to the listener.
 */
package privovan.icboard.input.pager.emoji;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import privovan.icboard.R;
import privovan.icboard.input.customInterface.CandidateTransferListener;

import java.util.List;

public class EmojiAdapter extends RecyclerView.Adapter<EmojiAdapter.MyViewHolder>{
    private Context mContext;
    private CandidateTransferListener transferListener;
    /**
     * One code point per item. A null list counts as zero items in getItemCount.
     */
    private List<Integer> emojiList;

    public EmojiAdapter(Context context, List<Integer> emojiList, CandidateTransferListener transferListener) {
        this.mContext=context;
        this.emojiList=emojiList;
        this.transferListener=transferListener;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new MyViewHolder(View.inflate(mContext, R.layout.view_item_emoji_text, null));
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        holder.onBind(emojiList.get(position));
    }


    @Override
    public int getItemCount() {
        // With a null list the count is zero, so onBindViewHolder is never asked to read it.
        return emojiList==null ? 0 : emojiList.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder{
        private TextView tv_emoji;
        public MyViewHolder(View itemView) {
            super(itemView);
            tv_emoji=itemView.findViewById(R.id.tv_emoji);
        }

        public void onBind(int codePoint){
            // Character.toChars gives two chars for code points above 0xFFFF, so 0x1F600 becomes a
            // surrogate pair and the String holds the whole emoji.
            tv_emoji.setText(new String(Character.toChars(codePoint)));
            tv_emoji.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(transferListener!=null){
                        // The position is read when the item is tapped, not captured at bind time.
                        transferListener.onClick(view,codePoint,getAdapterPosition());
                    }
                }
            });
        }
    }
}
