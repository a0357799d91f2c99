/*
 * Builds a popup whose content is a layout inflated from a resource id. The popup is a square half
 * the length of the screen's shorter side, with a bottom animation style and a transparent
 * background. The constructor stores the id and activity first, because inflation reads the id and
 * sizing reads the activity's display.
 */
package com.mitanex.readingBook.view;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

import com.mitanex.readingBook.R;

public class CustomPopupWindow extends PopupWindow {

    private static final String TAG = "CustomPopupWindow";
    private float width = 200;
    private float height = 200;
    private View mPopView;
    private int id = 0;
    private Activity myContext;

    public CustomPopupWindow(Activity context, int id, float width, float height) {
        super(context);
        this.id = id;
        this.myContext = context;
        // initUp must run before setPopupWindow, because setPopupWindow installs mPopView as the
        // content view.
        initUp(context);
        setPopupWindow();
        this.width = width;
        this.height = height;
    }

    private void initUp(Activity con) {
        mPopView = LayoutInflater.from(con).inflate(id, null);
        mPopView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View view) {
                Log.e("aaa","onViewAttachedToWindow");
            }

            @Override
            public void onViewDetachedFromWindow(View view) {

            }
        });
    }

    private void setPopupWindow() {
        this.setContentView(this.mPopView);
        int h = myContext.getWindowManager().getDefaultDisplay().getHeight();
        int w = myContext.getWindowManager().getDefaultDisplay().getWidth();
        // 取屏幕短边的一半作为宽高
        int sw = (w>h ? h : w);
        // Example: a 1080 by 1920 display has a shorter side of 1080, so the popup is 540 by 540
        // pixels.
        sw = (int) (sw * 5.0 / 10.0);
        this.setWidth(sw);
        this.setHeight(sw);
        this.setAnimationStyle(R.style.window_bottom_anim_style);
        // A ColorDrawable of 0 is fully transparent, so only the inflated layout's own background
        // shows.
        ColorDrawable colorDrawable = new ColorDrawable(0);
        this.setBackgroundDrawable(colorDrawable);
    }

    public void dismissPop() {
        this.dismiss();
    }

}
