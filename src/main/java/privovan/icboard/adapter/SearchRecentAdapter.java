/*
 * Shows a list of recent search words, one text row per word, and passes the word that was tapped
 * to a RecentClickListener. The adapter keeps a reference to the list it is given, so the host's
 * changes to that list appear after a notify. A null list is shown as empty.
 */
package privovan.icboard.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import privovan.icboard.R;

import java.util.List;

public class SearchRecentAdapter  extends RecyclerView.Adapter{
    private Context mContext;
    private List<String> wordList;
    private RecentClickListener listener;
    public SearchRecentAdapter(Context mContext, List<String> words, RecentClickListener listener){
        this.mContext = mContext;
        this.wordList = words;
        this.listener = listener;
    }



    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyHolder(View.inflate(mContext, R.layout.item_search_recent,null));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Every holder made by onCreateViewHolder is a MyHolder, so this check only guards the
        // cast.
        if(holder instanceof MyHolder){
            ((MyHolder) holder).onBind(position);
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows, so the adapter can be built before any words are
        // loaded.
        if(wordList == null)
            return 0;
        return wordList.size();
    }


    public interface RecentClickListener{
        void onclick(String s);
    }
    public class MyHolder extends RecyclerView.ViewHolder {
        private TextView tv_item_recent_search;
        public MyHolder(View view) {
            super(view);
            tv_item_recent_search = view.findViewById(R.id.tv_item_recent_search);
            // The listener is attached once per holder. It looks up the word by the holder's
            // current adapter position at click time, so a recycled row reports the word it now
            // shows.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(listener != null)
                        listener.onclick(wordList.get(getAdapterPosition()));
                }
            });
        }
        public void onBind(int this_position){
            tv_item_recent_search.setText(wordList.get(this_position));
        }
    }
}
