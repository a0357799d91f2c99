/*
 * A single-line, vertically centered text view that shrinks its text size until one line fits the
 * view's height minus vertical padding, and can cut a book title short before its last 》 mark.
 * Each text change triggers a refit through onTextChanged, and the refit returns early when
 * getText() equals the string saved by the previous setText call. The current size lives in
 * trySize, and line height is measured with a private copy of the paint. Both trySize and the
 * available height persist across texts, so later texts start from the size already reached.
 */
package com.mitanex.readingBook.view;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import com.mitanex.readingBook.utils.ScreenUtil;

public class FitHeightTextView extends AppCompatTextView {
    public static final String TAG = FitHeightTextView.class.getSimpleName();
    // Minimum text size for this text view
    private float mMinTextSize = 8;

    // Maximum text size for this text view
    private float mMaxTextSize;

    private Paint mTextPaint;

    private String oldText;
    private int dp;

    public FitHeightTextView(Context context) {
        this(context, null);
    }

    public FitHeightTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 设置垂直居中
        int gravity = this.getGravity();
        gravity |= Gravity.CENTER_VERTICAL;
        this.setGravity(gravity);

        //单行显示
        this.setLines(1);


        initialise();
        // One dp in pixels, the step by which refitText lowers trySize on each pass.
        dp = ScreenUtil.dip2px(context, 1);
    }

    private void initialise() {
        mTextPaint = new TextPaint();
        // A separate copy of the view's paint lets the loop change the measuring size without
        // touching the drawn text until setTextSize is called.
        mTextPaint.set(this.getPaint());
        // The size from the layout becomes the first and largest size tried.
        mMaxTextSize = this.getTextSize();
    }

    /**
     * 接口，设置为书名
     */
    public void showAsBookName() {
        // calText returns unless this flag is set.
        isBookName = true;
        calText();
    }

    private boolean isBookName;

    public void setTextHeight(float trySize) {
        // Sets the pixel size directly, bypassing the fitting loop, and a later refit keeps
        // shrinking from this value.
        setTrySize(trySize);
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onTextChanged(final CharSequence text, final int start,
                                 final int before, final int after) {
        super.onTextChanged(text, start, before, after);
        // getHeight() is 0 before the first layout, and then refitText makes no size change.
        refitText(getHeight());
    }

    /**
     * 重新测量高度
     *
     */
    private void refitText(int textHeight) {
        if (getText().length() <= 0 || getText().equals(oldText))
            return;
        //初始化尺寸
        if (trySize == 0)
            trySize = mMaxTextSize;

        if (textHeight > 0) {
            // availableHeight is computed once, from the first positive height, and is reused for
            // later texts even if the view is resized.
            if (availableHeight == 0) {
                availableHeight = textHeight - this.getPaddingTop() - this.getPaddingBottom();
            }
            // Lowers trySize one dp per pass until descent minus ascent fits availableHeight, or
            // until the minimum is reached. For example, a 48 px line height against 40 px of room
            // keeps shrinking.
            while ((mTextPaint.descent() - mTextPaint.ascent()) > availableHeight) {
                trySize -= dp;
                // The minimum of 8 is a floor, so very short views can still show text taller than
                // the available height.
                if (trySize <= mMinTextSize) {
                    trySize = mMinTextSize;
                    break;
                }
                mTextPaint.setTextSize(trySize);
            }

            // COMPLEX_UNIT_PX applies trySize as pixels, without scaling it again by density.
            this.setTextSize(TypedValue.COMPLEX_UNIT_PX,trySize);

        }
    }

    int availableHeight;

    float trySize;

    @Override
    public void setTextSize(float size) {
        super.setTextSize(size);
    }

    /**
     * Divides by scaledDensity, for example 30 px at a scaledDensity of 3 gives 10 sp.
     */
    public static float px2sp(Context context, float pxValue) {
        final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
        return pxValue / fontScale;
    }

    public void setTrySize(float trySize) {
        this.trySize = trySize;
        this.setTextSize(TypedValue.COMPLEX_UNIT_PX,trySize);
    }

    public float getTrySize() {
        return trySize;
    }

    @Override
    public void setText(CharSequence text, TextView.BufferType type) {
        super.setText(text, type);
        // Saves the text as a String, with null saved as empty, for the early-return check in
        // refitText.
        oldText = text == null ? "" : text.toString();
    }

    /**
     * 处理显示为书名
     */
    private void calText() {
        if (getText().length() == 0)
            return;

        if (!isBookName)
            return;

        String orig = getText().toString();
        float textWidth = getPaint().measureText(orig);
        // getWidth() is 0 before layout, so a title can then be measured as too wide even when it
        // would fit.
        float availableWidth = this.getWidth()-getPaddingLeft()-getPaddingRight();
        if(availableWidth>=textWidth){
            this.setText(orig);
        }else{
            // Cutting at the last 》 keeps the closing mark and anything after it whole behind the
            // ellipsis, and text without the mark is left unchanged.
            int index = orig.lastIndexOf("》");
            if(index==-1){
                this.setText(orig);
            }else{
                String preText = orig.substring(0,index);
                String nextText = "..."+orig.substring(index);
                textWidth = getPaint().measureText(preText);
                float dotWidth = getPaint().measureText(nextText);

                // If even the ellipsis and the closing part do not fit, only they are shown.
                if(availableWidth<= dotWidth){
                    this.setText(nextText);
                }else{
                    // Drops one character at a time until the remaining width exceeds the suffix
                    // width. For example, with 300 px available and a 60 px suffix, the title part
                    // must measure under 240 px.
                    while ((availableWidth-textWidth) <=dotWidth){
                        preText = preText.substring(0,preText.length()-1);
                        textWidth = getPaint().measureText(preText);
                    }
                    this.setText(preText+nextText);
                }
            }
        }
    }

}
