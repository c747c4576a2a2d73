/*
 * ViewGroup that places emoji text items left to right and wraps them onto new rows. loadeEmoji
 * inflates one child per code point. onMeasure counts rows to get a wrap-content height, and
 * onLayout places the children with the same wrapping rule. Both passes take row height from child
 * measured heights, with rowSpace between rows and lineSpace between items in a row.
 */
package privovan.icboard.input.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import privovan.icboard.R;
import privovan.icboard.entity.Word;
import privovan.icboard.input.customInterface.CandidateTransferListener;

import java.util.List;

public class EmojiFlowLayout extends ViewGroup {
    /**
     * onLayout stops positioning children once this many wraps have happened.
     */
    private final int MAXLINE=100;
    /**
     * Pixel gaps: lineSpace between items in a row, rowSpace between rows.
     */
    private int lineSpace=0,rowSpace=10;
    private TextView tv_emoji;
    public EmojiFlowLayout(Context context) {
        super(context);
    }

    public EmojiFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EmojiFlowLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    class Position{
        Word word;
        int left,right,top,bottom;

        public Position(int left,int right,int top,int bottom,Word word) {
            this.left=left;
            this.right=right;
            this.top=top;
            this.bottom=bottom;
            this.word=word;
        }
    }

    /**
     * Appends to the existing children, so a second call adds a second set of items unless the
     * caller removes the views first.
     */
    public void loadeEmoji(List<Integer> emojiList, CandidateTransferListener transferListener){
        int count=emojiList.size();
        for(int i=0;i<count;i++) {
            View itemRootView = View.inflate(getContext(), R.layout.view_item_emoji_text, null);
            tv_emoji = itemRootView.findViewById(R.id.tv_emoji);
            final int codePoint=emojiList.get(i);
            tv_emoji.setText(new String(Character.toChars(codePoint)));
            // Index within this call's emojiList, captured per item for the click lambda.
            final int pos=i;
            itemRootView.setOnClickListener((itemView) -> {
                if (transferListener != null) {
                    transferListener.onClick(itemView, codePoint, pos);
                }
            });
            this.addView(itemRootView);
        }
    }

    @Override
    public android.view.ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        // Children inflated from XML get MarginLayoutParams built from their attributes.
        return new MarginLayoutParams(getContext(),attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        //先测量每一个子元素
        measureChildren(widthMeasureSpec,heightMeasureSpec);
        int widthMode=MeasureSpec.getMode(widthMeasureSpec);
        int widthSize=MeasureSpec.getSize(widthMeasureSpec);
        int heightMode=MeasureSpec.getMode(heightMeasureSpec);
        int heightSize=MeasureSpec.getSize(heightMeasureSpec);
        int height=heightSize;//得到计算出来的高度值，并设置为这个
        // Example: width 300, lineSpace 0 and 100px children give three per row (300-3*100=0), and
        // the fourth starts row 2 with 200 left.
        if(heightMode!=MeasureSpec.EXACTLY){//当高度计算出来是wrap_content的时候采用
            int leftWidth=widthSize;
            int rowCount=1;
            int count=getChildCount();
            for(int i=0;i<count;i++){
                View view=getChildAt(i);
                int viewWidth=view.getMeasuredWidth();
                leftWidth=leftWidth-lineSpace;//处理同一行内多个元素之间的间距
                if(leftWidth>=viewWidth){
                    leftWidth-=viewWidth;
                }else{
                    rowCount++;
                    leftWidth=widthSize-viewWidth;
                }
            }

            // Every row is taken to be as tall as the first child, e.g. 3 rows of 40px with
            // rowSpace 10 give 3*50-10=140. With no children the height is 0.
            height=count==0?0:rowCount*(getChildAt(0).getMeasuredHeight()+rowSpace)-rowSpace;
        }

        // Width is always the spec size, whatever the width mode.
        setMeasuredDimension(widthSize,height);
    }


    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int curLeft=0,curRight=0,curTop=0,curBottom=0;

        int rowCount=0;
        int count=getChildCount();
        for(int i=0;i<count;i++){
            View view=getChildAt(i);
            int viewWidth=view.getMeasuredWidth();
            int viewHeight=view.getMeasuredHeight();
            curLeft=curRight;
            curRight=curLeft+viewWidth;
            // Top comes from this child's height, so rows are assumed equal in height: 40px items
            // with rowSpace 10 put rowCount 2 at top 100.
            curTop=(viewHeight+rowSpace)*rowCount;
            curBottom=curTop+viewHeight;

            // Wraps once this item would end past the width minus lineSpace.
            if(curRight>r-l-lineSpace){//如果摆放不下了，就换一行
                rowCount++;
                curTop=(viewHeight+rowSpace)*rowCount;
                curLeft=0;
                curRight=viewWidth;
                curBottom=curTop+viewHeight;
            }
            // Coordinates are relative to this view; left is derived back from curRight, so it
            // also holds after a wrap.
            view.layout(curRight-viewWidth,curTop,curRight,curBottom);

            // Returns after placing the first child on row index MAXLINE, so the children after it
            // are not positioned in this pass.
            if(rowCount>=MAXLINE)return;
            // The gap is added after every item. Together with the width-minus-lineSpace wrap
            // test, this spaces the items within a row.
            curRight+=lineSpace;//为下一个元素的留出空间
        }
    }
}
