/*
 * A DrawerLayout that builds its own three FrameLayout containers in code: a full-size main
 * content area, a start-edge drawer and an end-edge drawer. Callers only supply the views or
 * fragments that go inside them. The open and close methods coordinate the two drawers, so opening
 * one while the other is open just closes the other. They also switch lock modes, so edge swipes
 * stay disabled until a close call unlocks them. The layout listens to its own drawer events,
 * reports the left drawer opening and closing to one OnPageChangeListener, and passes
 * eye-protection requests to ProtectEyeModuleUtils.
 */
package com.mitanex.readingBook.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.mitanex.readingBook.R;
import com.mitanex.readingBook.fragment.BaseFragment;
import com.mitanex.readingBook.listener.LeftMenuListener;
import com.mitanex.readingBook.utils.ProtectEyeModuleUtils;
import com.mitanex.readingBook.utils.ScreenUtil;

public class VTDrawLayout extends DrawerLayout implements LeftMenuListener,
        DrawerLayout.DrawerListener {
    public static final String TAG = VTDrawLayout.class.getSimpleName();

    private FrameLayout mMainView;
    private FrameLayout mLeftView;
    private FrameLayout mRightView;

    /**
     * Only one page listener is held, and a later setOnPageChangeListener replaces it; it is told
     * only about the left drawer.
     */
    private OnPageChangeListener onPageChangeListener;

    /**
     * Adds another drawer listener next to this layout's own, which the constructor registers;
     * earlier listeners stay registered.
     */
    public void setListener(DrawerListener listener) {
        this.addDrawerListener(listener);
    }

    private Context context;

    public VTDrawLayout(Context context) {
        this(context, null);
    }

    public VTDrawLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VTDrawLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initView();
        // Listening to itself lets onDrawerOpened and onDrawerClosed turn raw drawer events into
        // page callbacks.
        this.addDrawerListener(this);
    }

    public void setOnPageChangeListener(OnPageChangeListener onPageChangeListener) {
        this.onPageChangeListener = onPageChangeListener;
    }

    /**
     * DrawerLayout treats children with START or END gravity as drawers, so the main container,
     * added without gravity, stays as content while the other two become drawers; the IDs give
     * fragment transactions a container to target.
     */
    private void initView() {
        mMainView = new FrameLayout(context);
        mMainView.setId(R.id.drawer_main);
        LayoutParams mainLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        mMainView.setLayoutParams(mainLayoutParams);
        this.addView(mMainView);

        mLeftView = new FrameLayout(context);
        mLeftView.setId(R.id.drawer_left);
        LayoutParams leftLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        leftLayoutParams.gravity = Gravity.START;

        // Landscape: half the screen width; portrait: a fixed fraction of the screen height
        if (ScreenUtil.isLand(context)) {
            leftLayoutParams.width = ScreenUtil.getScreenSize(context).widthPixels / 2;
        } else {
            // Example: on a portrait screen 2000 pixels tall the left drawer is (int) (2000 *
            // 0.41979688) = 839 pixels wide; in landscape at 1920 pixels wide it is 960.
            leftLayoutParams.width = (int) (ScreenUtil.getScreenHeight(context) * 0.41979688f);
        }
        mLeftView.setLayoutParams(leftLayoutParams);
        this.addView(mLeftView);

        mRightView = new FrameLayout(context);
        mRightView.setId(R.id.drawer_right);
        LayoutParams rightLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        rightLayoutParams.gravity = Gravity.END;
        // The right drawer spans the full screen width, so when open it covers the content
        // entirely.
        rightLayoutParams.width = ScreenUtil.getScreenSize(context).widthPixels;
        mRightView.setLayoutParams(rightLayoutParams);
        this.addView(mRightView);

        // Both drawers start locked closed, so swipes cannot open them; openLeft and openRight
        // still open them programmatically, and closeLeft or closeRight later unlocks both edges.
        this.setDrawerLockMode(LOCK_MODE_LOCKED_CLOSED);
        // Black at alpha 0x99 (153 of 255, about 60 percent) dims the content behind an open
        // drawer.
        this.setScrimColor(0x99000000);
    }

    /**
     * Replaces whatever the main container holds, so it keeps at most one child; a null view
     * leaves the current content in place.
     */
    public void addMainView(View view) {
        if (view != null && mMainView != null) {
            if (mMainView.getChildCount() > 0) {
                mMainView.removeAllViews();
            }
            mMainView.addView(view);
        }
    }

    /**
     * The first call adds the fragment to the main container; once added, later calls only show it
     * again, undoing an earlier hide. commit() schedules the transaction, so the fragment's view
     * is not attached yet when this returns.
     */
    public void addMainFragment(FragmentManager fm, Fragment fragment, String tag) {
        if (fm != null && fragment != null && mLeftView != null) {
            if (!fragment.isAdded()) {
                fm.beginTransaction().add(mMainView.getId(), fragment, tag).commit();
            } else {
                fm.beginTransaction().show(fragment).commit();
            }
        }
    }

    /**
     * Same replace-the-single-child rule as addMainView, applied to the left drawer container.
     */
    public void addLeftView(View view) {
        if (view != null && mLeftView != null) {
            if (mLeftView.getChildCount() > 0) {
                mLeftView.removeAllViews();
            }
            mLeftView.addView(view);
        }
    }

    public void addRightView(View view) {
        if (view != null && mRightView != null) {
            if (mRightView.getChildCount() > 0) {
                mRightView.removeAllViews();
            }
            mRightView.addView(view);
        }
    }

    /**
     * Same add-or-show logic as addMainFragment, aimed at the left drawer; the tag lets
     * FragmentManager.findFragmentByTag find the fragment later.
     */
    public void addLeftFragment(FragmentManager fm, Fragment fragment, String tag) {
        if (fm != null && fragment != null && mLeftView != null) {
            if (!fragment.isAdded()) {
                fm.beginTransaction().add(mLeftView.getId(), fragment, tag).commit();
            } else {
                fm.beginTransaction().show(fragment).commit();
            }
        }
    }

    public void addRightFragment(FragmentManager fm, Fragment fragment, String tag) {
        if (fm != null && fragment != null && mRightView != null) {
            if (!fragment.isAdded()) {
                fm.beginTransaction().add(mRightView.getId(), fragment, tag).commit();
            } else {
                fm.beginTransaction().show(fragment).commit();
            }
        }
    }

    /**
     * Each close method ends by unlocking every edge, so after this call swipes can open either
     * drawer.
     */
    public void closeAllMenu() {
        closeRight();
        closeLeft();
    }

    /**
     * If the left drawer is open, this call only closes it and returns, so a second call is needed
     * to open the right drawer; otherwise the right drawer opens and the left edge is locked so it
     * cannot be swiped over it.
     */
    public void openRight() {
        if (mRightView == null){
            return;
        }
        if (mLeftView != null && isDrawerOpen(mLeftView)) {
            closeLeft();
            return;
        }
        openDrawer(mRightView);
        if (mLeftView != null) {
            setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED,
                    Gravity.LEFT);
        }
    }

    /**
     * Unlocks all edges even when the right drawer was already closed, undoing the lock set in
     * initView.
     */
    public void closeRight() {
        if (mRightView == null){
            return;
        }
        if (isDrawerOpen(mRightView)) {
            closeDrawer(mRightView);
        }
        this.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
    }

    /**
     * Mirror of openRight: an open right drawer is closed and the call returns; otherwise the left
     * drawer opens and the right edge is locked.
     */
    public void openLeft() {
        if (mLeftView == null){
            return;
        }
        if (mRightView != null && isDrawerOpen(mRightView)) {
            closeRight();
            return;
        }
        openDrawer(mLeftView);
        if (mRightView != null) {
            setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED,
                    Gravity.RIGHT);
        }
    }

    /**
     * The listener is notified whether or not the left drawer was open, and before the close
     * animation ends; onDrawerClosed reports the finished close later.
     */
    public void closeLeft() {
        if (mLeftView == null){
            return;
        }
        if (isDrawerOpen(mLeftView)) {
            closeDrawer(mLeftView);
        }
        if (onPageChangeListener != null) {
            onPageChangeListener.onPageOpened(1);
        }
        this.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
    }

    /**
     * A null container counts as closed, so this is true when no existing drawer is open.
     */
    public boolean isAllClose() {
        if (mLeftView != null && isDrawerOpen(mLeftView)) {
            return false;
        }
        if (mRightView != null && isDrawerOpen(mRightView)) {
            return false;
        }
        return true;
    }

    /**
     * context is cast to Activity, so a layout built with any other kind of Context throws
     * ClassCastException here.
     */
    @Override
    public void closeProtectEyeMode() {
        ProtectEyeModuleUtils.getInstance(new ProtectEyeModuleUtils.ScreenLightListenter(){
            @Override
            public void blackWindows() {

            }
        }).closeOpenEyeMode((Activity)context);
    }

    /**
     * Same Activity requirement as closeProtectEyeMode; this path calls switchDark.
     */
    @Override
    public void openProtectEyeMode() {
        ProtectEyeModuleUtils.getInstance(new ProtectEyeModuleUtils.ScreenLightListenter(){
            @Override
            public void blackWindows() {

            }
        }).switchDark((Activity)context);
    }


    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {
    }

    @Override
    public void onDrawerOpened(View drawerView) {
        // Only the drawer with the drawer_left ID from initView produces page callbacks; opening
        // the right drawer notifies nobody.
        if (onPageChangeListener != null && drawerView.getId() == R.id.drawer_left) {
            onPageChangeListener.onPageOpened(BaseFragment.OPEN_SETTING_VIEW);
        }
    }

    @Override
    public void onDrawerClosed(View drawerView) {
        // Runs once the close has settled, including closes by swipe, so it is the signal that the
        // left drawer is fully shut.
        if (onPageChangeListener != null && drawerView.getId() == R.id.drawer_left) {
            onPageChangeListener.onPageClosed(BaseFragment.OPEN_SETTING_VIEW);
        }
    }

    @Override
    public void onDrawerStateChanged(int newState) {
    }

    /**
     * page carries a BaseFragment constant such as OPEN_SETTING_VIEW.
     */
    public interface OnPageChangeListener {
        void onPageOpened(int page);

        void onPageClosed(int page);
    }
}
