/*
 * Shows one icon per emoji category and tracks which category is highlighted. onBind picks each
 * position's icon from one of two icon lists, selected or unselected, read at the same index as
 * the category names. A tap records that position as selected, swaps the item to its selected icon
 * and passes the category name to the listener. The item count comes from the name list while
 * icons are read by the same index, so both icon lists must be at least that long.
 */
package privovan.icboard.input.pager.emoji;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import privovan.icboard.R;

import java.util.List;

public class EmojiClassAdapter extends RecyclerView.Adapter<EmojiClassAdapter.MyHolder>{
    private Context mContext;
    private List<String> emojiClassList;
    /**
     * Index of the highlighted category; it starts on the first one.
     */
    private int selectPos=0;
    /**
     * Indexed like emojiClassList: entry i holds the drawable resource id for category i.
     */
    private List<Integer> emojiClassIconUnselect,emojiClassIconSelect;
    private transEmojiClassListener transEmojiClassListener;

    /**
     * Receives the tapped category's name exactly as stored in emojiClassList.
     */
    public interface transEmojiClassListener{
        void transfer(String classname);
    }

    public EmojiClassAdapter(Context context,List<String> emojiClassList,List<Integer> emojiClassIconUnselect,List<Integer> emojiClassIconSelect,transEmojiClassListener transEmojiClassListener){
        this.mContext=context;
        this.emojiClassList=emojiClassList;
        this.emojiClassIconUnselect=emojiClassIconUnselect;
        this.emojiClassIconSelect=emojiClassIconSelect;
        this.transEmojiClassListener=transEmojiClassListener;
    }

    @NonNull
    @Override
    public MyHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new MyHolder(View.inflate(mContext,R.layout.view_class_emoji_image,null));
    }

    @Override
    public void onBindViewHolder(@NonNull MyHolder holder, int position) {
        holder.onBind(position);
    }

    @Override
    public int getItemCount() {
        // The count comes only from the name list, so this throws if that list is null.
        return emojiClassList.size();
    }

    public void selectEmojiClass(int selectPos){

    }


    public class MyHolder extends RecyclerView.ViewHolder{
        private ImageView iv_emoji_class;
        public MyHolder(View itemView) {
            super(itemView);
            iv_emoji_class=itemView.findViewById(R.id.iv_emoji_class);
        }

        public void onBind(int pos){
            // The comparison runs on every bind, so a recycled holder shows the right icon for its
            // new position.
            if(selectPos==pos){
                changeView(emojiClassIconSelect.get(pos),iv_emoji_class);
            }else{
                changeView(emojiClassIconUnselect.get(pos),iv_emoji_class);
            }

            iv_emoji_class.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // pos is the position captured when this holder was bound, so the tap selects
                    // the category it showed at that time.
                    selectPos=pos;
                    changeView(emojiClassIconSelect.get(pos),iv_emoji_class);

                    if(transEmojiClassListener!=null){
                        transEmojiClassListener.transfer(emojiClassList.get(pos));
                    }
                }
            });
        }

        private void changeView(int res, ImageView iv){
            Drawable drawable=mContext.getResources().getDrawable(res);
            drawable.setBounds(0,0,drawable.getIntrinsicWidth()/2,drawable.getIntrinsicHeight()/2);
            iv_emoji_class.setImageResource(res);
        }
    }
}
