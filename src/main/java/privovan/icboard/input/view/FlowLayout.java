/*
 * Arranges candidate word views into rows, left to right, and lets a long press followed by a drag
 * pick the word under the finger. addWordList inflates one child per entry: Chinese Word entries
 * get text, pinyin and suffix views, and plain strings are used when the Word list is empty. Each
 * child passes its click, and for Chinese its long click, to the listener along with its index.
 * onMeasure counts rows to size the height, and onLayout places the children and, for Chinese,
 * stores each child's bounds in the wordPos grid. dispatchTouchEvent reads that grid through
 * getCurSelect while a long press is active, so hits can only be found after a layout pass.
 */
package privovan.icboard.input.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import privovan.icboard.R;
import privovan.icboard.entity.Word;
import privovan.icboard.input.customInterface.CandidateTransferListener;

import java.util.Arrays;
import java.util.List;

public class FlowLayout extends ViewGroup {

    /**
     * Set by addWordList. When true, onLayout stores nothing in wordPos, because there are no Word
     * objects to pair with the children.
     */
    private boolean isEnglish;
    private Word curSelectWord;
    /**
     * Set by a child's long click and cleared on ACTION_UP. While it is true, the parent is kept
     * from intercepting touches and each move is hit-tested.
     */
    private boolean longClick;
    /**
     * Chinese text of the last word found under the finger during a long-press drag. It stays null
     * until the first hit.
     */
    private String preChinese;
    /**
     * These three hold the views of the child inflated most recently and are reassigned for every
     * item.
     */
    private TextView tv_chinses;
    private ToneView tv_pinyin;
    private TextView tv_suffix;
    /**
     * Horizontal gap in pixels between neighbours in a row. onLayout also keeps this much free at
     * the right end of each row.
     */
    private int lineSpace = 40;
    private int rowSpace = 30;
    /**
     * Kept so that onLayout can pair child i with wordList.get(i).
     */
    private List<Word> wordList;
    /**
     * Row capacity of wordPos. onLayout stops placing views once this many rows are reached, so
     * the row index never goes past the array. A row holds 11 cells at first and grows in onLayout
     * when more views fit in it.
     */
    private final int MAXLINE = 200;
    /**
     * Indexed as [row][col], in the same order onLayout places the children.
     */
    private Position[][] wordPos = new Position[MAXLINE][11];

    public FlowLayout(Context context) {
        super(context);
        preChinese = null;
        longClick = false;
    }

    public FlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        preChinese = null;
        longClick = false;
    }

    public FlowLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        preChinese = null;
        longClick = false;
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    /**
     * A null or empty Word list selects English mode, in which enWordList must not be null because
     * its size is read. Children are appended with addView, and this method removes none of the
     * existing ones.
     */
    public void addWordList(List<Word> wordList, List<String> enWordList, final CandidateTransferListener mTransferListener) {
        this.wordList = wordList;
        if (wordList == null || wordList.size() <= 0) {
            isEnglish = true;
            loadEnglish(enWordList, mTransferListener);
        } else {
            isEnglish = false;
            loadChinese(wordList, mTransferListener);
        }
    }

    /**
     * Uses the same item layout as Chinese but fills only the main text view. No long-click
     * listener is set, so English items never start a drag selection.
     */
    private void loadEnglish(List<String> wordList, CandidateTransferListener mTransferListener) {
        int listSize = wordList.size();
        for (int i = 0; i < listSize; i++) {
            final String word = wordList.get(i);
            final int position = i;
            View view = View.inflate(getContext(), R.layout.cand_chinese_text, null);
            tv_chinses = view.findViewById(R.id.tv_chinese_text);
            tv_chinses.setText(word);
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mTransferListener != null) {
                        mTransferListener.onClick(v, word, position);
                    }
                }
            });

            addView(view);
        }
    }

    /**
     * The long-click listener returns true to consume the event, so the ordinary click does not
     * also fire when the press is released.
     */
    private void loadChinese(List<Word> wordList, CandidateTransferListener mTransferListener) {
        int listSize = wordList.size();
        for (int i = 0; i < listSize; i++) {
            final Word word = wordList.get(i);
            final int position = i;
            View view = View.inflate(getContext(), R.layout.cand_chinese_text, null);
            tv_chinses = view.findViewById(R.id.tv_chinese_text);
            tv_pinyin = view.findViewById(R.id.tv_pinyin_text);
            tv_suffix = view.findViewById(R.id.tv_item_suffix);
            tv_chinses.setText(word.getChinese());
            tv_pinyin.setText(word.getPinyin());
            tv_suffix.setText(word.getEnglish());
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mTransferListener != null) {
                        mTransferListener.onClick(v, word, position);
                    }
                }
            });
            view.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    longClick = true;
                    if (mTransferListener != null) {
                        mTransferListener.onLongClick(v, word, position);
                    }
                    return true;
                }
            });
            addView(view);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The request is based on the flag as it stood before this event is handled. On the
        // ACTION_UP that ends a long press the parent is still blocked, and the next event
        // releases it.
        if (longClick) {
            getParent().requestDisallowInterceptTouchEvent(true);
        } else {
            getParent().requestDisallowInterceptTouchEvent(false);
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_UP:
                longClick = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Without a long press, move events go straight to normal dispatch and skip the
                // hit test.
                if (!longClick) {
                    return super.dispatchTouchEvent(ev);
                }
                // getX and getY are relative to this view, which matches the coordinates onLayout
                // stored in wordPos.
                curSelectWord = getCurSelect((int) ev.getX(), (int) ev.getY());
                if (curSelectWord != null) {
                    if (preChinese == null || !preChinese.equals(curSelectWord.getChinese())) {
                        preChinese = curSelectWord.getChinese();
                    }
                }
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Takes the first row whose bottom is below y, then the first cell in that row whose right
     * edge is past x. For example, with row bottoms of 60 and 150 and y = 100, row 0 is skipped
     * because 60 is not greater than 100, and row 1 is searched. A touch in the gap left of a
     * cell, or in the row space above a row, therefore still returns that cell. A null in column 0
     * marks the end of the laid-out rows.
     */
    private Word getCurSelect(int x, int y) {
        for (int i = 0; i < MAXLINE; i++) {
            if (wordPos[i][0] == null) {
                return null;
            }
            if (wordPos[i][0].bottom > y) {
                for (int j = 0; j < wordPos[i].length; j++) {
                    if (wordPos[i][j] == null) {
                        return null;
                    }
                    if (wordPos[i][j].right > x) {
                        return wordPos[i][j].word;
                    }
                }
            }

        }

        return null;
    }

    /**
     * The width is always the size given by the spec. Only a height that is not EXACTLY is worked
     * out from the children.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        //测量所有子view的宽高
        measureChildren(widthMeasureSpec, heightMeasureSpec);

        int widthSize = MeasureSpec.getSize(widthMeasureSpec);

        int modeHeight = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        int lineWidth = widthSize;
        int height;
        int maxRow = 1;
        int viewCount = getChildCount();
        if (modeHeight == MeasureSpec.EXACTLY) {//如果父控件给精确值或者fill_parent
            height = heightSize;
        } else {//如果是其他的，就需要自己来量。遍历这个view中的children
            for (int x = 0; x < viewCount; x++) {
                View childView = getChildAt(x);

                int childWidth = childView.getMeasuredWidth();

                // The gap is charged before every child, the first in a row included. With a width
                // of 300, lineSpace of 40 and children 100 wide, the first child leaves 160, the
                // second leaves 20, and the third wraps to row 2, leaving 300 - 100 = 200.
                lineWidth = lineWidth - lineSpace;

                if (lineWidth >= childWidth) {
                    lineWidth = lineWidth - childWidth;
                } else {
                    maxRow++;
                    lineWidth = widthSize - childWidth;
                }
            }
            // Every child is taken to share the first child's height. Two rows of 60 px give 2 *
            // 60 + 1 * 30 = 150. With no children the height is 0.
            height = viewCount == 0 ? 0 : maxRow * getChildAt(0).getMeasuredHeight() + (maxRow - 1) * rowSpace;
        }

        setMeasuredDimension(widthSize, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        final int rWidth = r - l;
        int curRight = 0;
        int row = 0;
        int col = 0;
        for (int i = 0; i < this.getChildCount(); i++) {
            View childView = this.getChildAt(i);

            //获取到这个childview的宽高
            int cWidth = childView.getMeasuredWidth();
            int cHeight = childView.getMeasuredHeight();
            int cr = curRight + cWidth;
            // The bottom edge is derived from this child's own height, so the rows line up only
            // when all children are the same height.
            int cb = (rowSpace + cHeight) * row + cHeight;
            if (cr > rWidth - lineSpace) {
                row++;
                col = 0;
                cr = cWidth;
                cb = (rowSpace + cHeight) * row + cHeight;
            }
            //计算childview的left,top,right,bottom
            int cl = cr - cWidth;
            int ct = cb - cHeight;
            childView.layout(cl, ct, cr, cb);
            // The check comes after the child is laid out. A child that falls in row MAXLINE is
            // placed but not stored, and no later child is laid out.
            if (row >= MAXLINE) {
                break;
            }
            if (!isEnglish) {
                // Grows the row by one slot when the column reaches its current capacity, so a row
                // can hold more than the first 11 cells.
                if (col == wordPos[row].length) {
                    wordPos[row] = Arrays.copyOf(wordPos[row], col + 1);
                }
                // Child i matches wordList.get(i) only while loadChinese is the only thing that
                // has added children, in list order.
                wordPos[row][col] = new Position(cl, cr, ct, cb, wordList.get(i));
            }
            //这行，计算下一个childview的left
            curRight = cr + lineSpace;
            col++;
        }
    }

    /**
     * Bounds of one laid-out child in this view's coordinates, together with its Word.
     * getCurSelect reads only the right and bottom edges.
     */
    class Position {
        int left;
        int right;
        int top;
        int bottom;
        Word word;

        public Position(int left, int right, int top, int bottom, Word word) {
            this.left = left;
            this.right = right;
            this.top = top;
            this.bottom = bottom;
            this.word = word;
        }
    }
}
