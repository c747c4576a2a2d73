/*
 * Draws a pinyin string with its tone digits turned into marks placed over letters. setText strips
 * digits and apostrophes to build the display text mText, and records a mark and a character index
 * for each toned syllable in two parallel lists. onDraw centres mText and then draws each mark
 * over its recorded character. onMeasure sizes the view from mText and from the bounds computed in
 * setText, so setText should run before layout.
 */
package privovan.icboard.input.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ToneView extends TextView {
    private String mText;
    private Paint mPaint;
    private Rect mBounds;
    private List<String> toneStrList;
    private List<Integer> toneIndexList;
    private int offX = 0;

    public ToneView(Context context) {
        this(context, null);
    }

    public ToneView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setTextSize(getTextSize());
    }

    public void setText(String text) {
        if(text == null) {
            return;
        }
        Pattern pattern = Pattern.compile("\\d");
        mText = text.replaceAll("\\d", "").replaceAll("'", " ");

        // Tones come only from the part before the first colon, while mText is built from the
        // whole string; each apostrophe-separated syllable is scanned for its first digit.
        String[] py = text.split(":")[0].trim().split("'");
        toneStrList = new ArrayList<>();
        toneIndexList = new ArrayList<>();
        for(int i = 0, j = 0; i < py.length; i++) {
            Matcher matcher = pattern.matcher(py[i]);
            if(matcher.find()) {
                int start = matcher.start();
                // Subtracting 48, the character code of '0', turns the digit character into its
                // number, so '3' gives 3.
                setTone(py[i].charAt(start) - 48);
                // j is where the segment starts in mText. For "ni3'hao3" the indexes are 2 and
                // 3+3=6, which point after 'i' and 'o' in "ni hao".
                toneIndexList.add(start + j);
            }
            // Every segment, with or without a digit, moves j past its letters and the
            // following space, so "ni'hao3" also gives 6.
            j += py[i].replaceAll("\\d", "").length() + 1;
        }

        mBounds = new Rect();
        // The bounds are measured on the raw text, digits included, and supply the height that
        // onMeasure uses when it is not given an exact size.
        mPaint.getTextBounds(text, 0, text.length(), mBounds);
    }

    /**
     * Tones 1 to 4 map to their marks, and 5 maps to an empty string that draws nothing.
     */
    public void setTone(int tone) {
        switch (tone) {
            case 1: toneStrList.add("ˉ"); break;
            case 2: toneStrList.add("ˊ"); break;
            case 3: toneStrList.add("ˇ"); break;
            case 4: toneStrList.add("ˋ"); break;
            case 5: toneStrList.add(""); break;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        float textWidth = widthSize;
        float textHeight = heightSize;
        if(widthMode != MeasureSpec.EXACTLY) {
            if(mText == null) mText = "";
            textWidth = mPaint.measureText(mText) + getPaddingLeft() + getPaddingRight();
        }
        if(heightMode != MeasureSpec.EXACTLY) {
            textHeight = mBounds.height() + getPaddingTop() + getPaddingBottom();
        }
        setMeasuredDimension((int)textWidth, (int)textHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        mPaint.setColor(Color.BLACK);

            int length = mText.length();
            float sumWidth = mPaint.measureText(mText);
            float offsetX = (getWidth() - sumWidth) / 2 - offX;
            offX += 0.5;
            Paint.FontMetrics fontMetrics = mPaint.getFontMetrics();
            // Half the view height plus half of ascent minus descent puts the vertical middle of
            // the text on the vertical centre of the view.
            float baseline = getHeight() / 2 + (Math.abs(fontMetrics.ascent) - fontMetrics.descent) / 2;
            canvas.drawText(mText, offsetX, baseline, mPaint);

            if(toneStrList == null) {
                return;
            }
            int toneLen = toneIndexList.size();
            // Each tone mark is centred over the character preceding its digit
            for(int i = 0; i < toneLen; i++) {
                int index = toneIndexList.get(i);
                String toneText = toneStrList.get(i);
                // x is the width of mText up to index-1, plus half the width of the character at
                // index-1, minus half the mark's width; with index 2 in "ni hao" that is
                // width("n") + width("i")/2 - width(mark)/2.
                float x = offsetX + mPaint.measureText(mText, 0, index - 1) + mPaint.measureText(mText, index - 1, index)/2 - mPaint.measureText(toneText)/2;
                canvas.drawText(toneText, x, baseline, mPaint);
            }
        // Requesting a redraw from inside onDraw keeps the view drawing frame after frame.
        invalidate();
    }
}
