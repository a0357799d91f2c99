/*
 * A ViewPager whose swiping stays off until setCanMove(true) is called. It reports every
 * touch-down to the eye-protection module before the normal intercept handling runs.
 */
package com.mitanex.readingBook.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

import com.mitanex.readingBook.utils.ProtectEyeModuleUtils;

/**
 * 可控制能否滑动的ViewPager，按下时通知护眼模块
 */
public class AutoViewPager extends ViewPager {
    /**
     * Defaults to false, so a new pager ignores drag gestures.
     */
    private boolean canMove; // 是否能滑动
    private Context context;

    public AutoViewPager(Context context) {
        this(context, null);
    }

    public AutoViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }



    public void setCanMove(boolean canMove) {
        this.canMove = canMove;
    }



    // 触摸事件拦截
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The context must be an Activity, or this cast throws; the listener's callback
                // does nothing.
                ProtectEyeModuleUtils.getInstance(new ProtectEyeModuleUtils.ScreenLightListenter() {
                    @Override
                    public void blackWindows() {
                    }
                }).touchWindow((Activity) context, null);
                break;
        }
        return super.onInterceptTouchEvent(event);

    }

    // 触摸事件响应
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false when disabled means the pager does not consume touches, so dragging does
        // not change the page.
        if (canMove) {
            return super.onTouchEvent(event);
        } else {
            return false;
        }
    }

}
