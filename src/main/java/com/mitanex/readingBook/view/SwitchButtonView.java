/*
 * Draws a two-state switch: a rounded track coloured by state and a white knob at the right end
 * when open, left when closed; the state is only the opened field, which setOpened stores and
 * redraws.
 */
package com.mitanex.readingBook.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 开关按钮：点击时先切换开关状态，再回调点击监听（监听里 isOpened() 即为新状态）
 */
public class SwitchButtonView extends View {
    private static final int COLOR_OPENED = 0xFF4CD964;
    private static final int COLOR_CLOSED = 0xFFCCCCCC;

    private boolean opened;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();

    public SwitchButtonView(Context context) {
        this(context, null);
    }

    public SwitchButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Lets the view take taps even before any OnClickListener is set, so it toggles on its
        // own.
        setClickable(true);
    }

    public boolean isOpened() {
        return opened;
    }

    public void setOpened(boolean opened) {
        this.opened = opened;
        invalidate();
    }

    @Override
    public boolean performClick() {
        setOpened(!opened);
        return super.performClick();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // wrap_content 时默认 50dp x 30dp
        float density = getResources().getDisplayMetrics().density;
        // resolveSize keeps an EXACTLY size, or the smaller of default and bound for AT_MOST: at
        // density 3 the default is 150x90 px, so AT_MOST 120 wide gives 120.
        setMeasuredDimension(resolveSize((int) (50 * density), widthMeasureSpec),
                resolveSize((int) (30 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth();
        float h = getHeight();
        float r = h / 2;
        // 轨道
        paint.setColor(opened ? COLOR_OPENED : COLOR_CLOSED);
        rect.set(0, 0, w, h);
        canvas.drawRoundRect(rect, r, r, paint);
        // 滑块：开在右，关在左
        paint.setColor(Color.WHITE);
        canvas.drawCircle(opened ? w - r : r, r, r * 0.85f, paint);
    }
}
