/*
 * Builds the emoji page of the soft keyboard: a vertical category list beside a four-column emoji
 * grid, plus a delete button. initView inflates the layout and binds the views, then initDate
 * fills both lists from EmojiHelp, starting with the "Emotions" category. Picking a category calls
 * transfer, which reloads the grid. Tapping an emoji or the delete button goes through mContext
 * cast to NewInputService, so the pager only works when its context is that service.
 */
package privovan.icboard.input.pager;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import privovan.icboard.R;
import privovan.icboard.input.customInterface.CandidateTransferListener;
import privovan.icboard.input.pager.emoji.EmojiAdapter;
import privovan.icboard.input.pager.emoji.EmojiClassAdapter;
import privovan.icboard.input.pager.emoji.EmojiHelp;
import privovan.icboard.input.service.NewInputService;
import privovan.icboard.input.view.SoftKeyBoardContainer;

import java.util.List;

public class EmojiPager extends BasePager implements CandidateTransferListener,
        EmojiClassAdapter.transEmojiClassListener, View.OnClickListener
{
    private EmojiHelp emojiHelp;

    private EmojiClassAdapter emojiClassAdapter;
    private ImageView ibt_emoji_delete;
    private RecyclerView rv_emoji_show, rv_emoji_class;
    EmojiAdapter mAdapter;

    public EmojiPager(Context context, SoftKeyBoardContainer softKeyBoardContainer)
    {
        super(context, softKeyBoardContainer);
    }

    @Override
    public View initView()
    {
        View pager = View.inflate(mContext, R.layout.pager_emoji, null);
        initItem(pager);
        initEvent();
        return pager;
    }

    private void initEvent()
    {
        ibt_emoji_delete.setOnClickListener(this);
    }

    private void initItem(View view)
    {
        rv_emoji_show = view.findViewById(R.id.rv_emoji_show);
        rv_emoji_show.setLayoutManager(new GridLayoutManager(mContext, 4));

        rv_emoji_class = view.findViewById(R.id.rv_emoji_class);
        rv_emoji_class.setLayoutManager(new LinearLayoutManager(mContext));

        ibt_emoji_delete = view.findViewById(R.id.ibt_emoji_delete);
    }

    /**
     * Reads rv_emoji_class and rv_emoji_show, so initView must have run first or these calls hit
     * null views.
     */
    @Override
    public void initDate()
    {
        emojiHelp = new EmojiHelp(mContext);
        List<String> emojiClassList = emojiHelp.getEmojiClassList();
        List<Integer> iconsUnselectList = emojiHelp.getEmojiClassIconUnselec();
        List<Integer> iconsSelectList = emojiHelp.getEmojiClassIconSelect();
        // Both icon lists are passed along with the category names; this pager is the adapter's
        // listener for category picks.
        emojiClassAdapter = new EmojiClassAdapter(mContext, emojiClassList, iconsUnselectList,
                iconsSelectList, this);
        rv_emoji_class.setAdapter(emojiClassAdapter);
        List<Integer> list = emojiHelp.getResList("Emotions");
        mAdapter = new EmojiAdapter(mContext, list, this);
        rv_emoji_show.setAdapter(mAdapter);
    }

    /**
     * The clicked item is the Integer taken from the list EmojiHelp returned, and it is handed
     * straight to commitEmoji.
     */
    @Override
    public void onClick(View v, Object date, int position)
    {
        ((NewInputService) mContext).commitEmoji((Integer) date);
    }

    @Override
    public void onLongClick(View v, Object date, int position)
    {

    }

    @Override
    public void transfer(String emojiClass)
    {
        emojiClassAdapter.notifyDataSetChanged();
        List<Integer> list = emojiHelp.getResList(emojiClass);
        // A new adapter replaces the old one instead of updating its data, so the grid is rebuilt
        // for the chosen category.
        mAdapter = new EmojiAdapter(mContext, list, this);
        rv_emoji_show.setAdapter(mAdapter);
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            // Delete sends a KEYCODE_DEL down and up pair, so it acts like the backspace key in
            // the editor.
            case R.id.ibt_emoji_delete:
                ((NewInputService) mContext).sendDownUpKeyEvents(KeyEvent.KEYCODE_DEL);
                break;
        }
    }
}
