/*
 * Shows a small feedback result, an icon and a message for success or failure, in a
 * BaseDialogFragment. The caller passes the outcome to show(), which stores it before the view is
 * created so initView can choose the resources. onStart then shows the window without focus and
 * hides the navigation bar, keeping it hidden through a visibility listener. It also sets the
 * window animation and a fixed 113dp width with no dimming.
 */
package com.mitanex.readingBook.fragment.dialog;

import android.app.Dialog;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.mitanex.readingBook.R;
import com.mitanex.readingBook.utils.ScreenUtil;

/**
 * 扫描结果弹窗
 */
public class ScanResultDialogFragment extends BaseDialogFragment {
    private ImageView ivIcon;
    private TextView tvResult;
    private View rootView;
    private boolean isSuccess;

    /**
     * 展示结果
     *
     * @param manager
     * @param tag
     * @param isSuccess
     */
    public void show(@androidx.annotation.NonNull FragmentManager manager, String tag, boolean isSuccess) {
        // Must be set before super.show(), because setContentView and initView read it when the
        // view is built.
        this.isSuccess = isSuccess;
        super.show(manager, tag);
    }

    @Override
    protected View setContentView() {
        rootView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_book_save_resourece_result, null);
        initView();
        return rootView;
    }


    /**
     * 初始化Dialog
     */
    private void initDialog() {
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        if (params != null) {
            // Sets the window's enter and exit animations from window_show_anim_style.
            params.windowAnimations = R.style.window_show_anim_style;
            window.setAttributes(params);
        }
    }


    /**
     * 初始化视图
     */
    private void initView() {
        ivIcon = rootView.findViewById(R.id.iv_icon);
        tvResult = rootView.findViewById(R.id.tv_result);
        if (isSuccess) {
            setSuccessResult();
        } else {
            setFailure();
        }
    }

    /**
     * 设置成功
     */
    private void setSuccessResult() {
        if (ivIcon != null) {
            ivIcon.setImageResource(R.mipmap.book_save_resource_ic_result);
        }
        if (tvResult != null) {
            tvResult.setText(getResources().getText(R.string.thanks_feedback));
        }


    }

    /**
     * 设置失败
     */
    private void setFailure() {
        if (ivIcon != null) {
            ivIcon.setImageResource(R.mipmap.book_save_resource_ic_failure);
        }
        if (tvResult != null) {
            tvResult.setText(getResources().getText(R.string.feedback_failure));
        }

    }

    @Override
    public void onStart() {
        // The window is made non-focusable before super.onStart shows it, and becomes focusable
        // again only after the navigation flags are set; a dialog shown with focus can bring the
        // navigation bar back.
        getDialog().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        super.onStart();
        /*隐藏虚拟按键*/
        if (getDialog().getWindow() != null) {
            hideBottomUIMenu(getDialog().getWindow());
        }
        getDialog().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        initDialog();
        /*设置宽度*/
        Dialog dialog = getDialog();
        if (dialog != null) {
            WindowManager.LayoutParams attrs = dialog.getWindow().getAttributes();
            // A fixed 113dp width, and no dimming of the screen behind the dialog.
            attrs.width = ScreenUtil.dip2px(getContext(), 113);
            // 设置外部透明度
            attrs.dimAmount = 0;
            dialog.getWindow().setAttributes(attrs);
        }
    }

    private void hideBottomUIMenu(Window window) {
        //隐藏虚拟按键, 并且全屏
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        window.getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                int uiOptions;
                // From KITKAT on, IMMERSIVE_STICKY lets a swipe show the bars only briefly; older
                // versions use LOW_PROFILE with the same hide and layout flags.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    uiOptions = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_FULLSCREEN;
                } else {
                    uiOptions = View.SYSTEM_UI_FLAG_LOW_PROFILE
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
                }
                // Applied again on every system UI visibility change, so the bars are hidden again
                // whenever they come back.
                window.getDecorView().setSystemUiVisibility(uiOptions);
            }
        });

    }

    @Override
    boolean canSetWidth() {
        // Returns false; onStart sets the width itself.
        return false;
    }


}
