/*
 * Supplies the shared behaviour of the app's simple dialogs: subclasses provide only the content
 * view, which onCreateDialog places in an AlertDialog, themed by a style id when one was set. show
 * adds the fragment with a state-loss-tolerant commit unless a dialog with the same tag is already
 * visible, and dismiss falls back the same way. onStart then hides the bottom system UI, applies
 * the outside-touch rule and, unless a subclass opts out, sizes and dims the window. Subclasses
 * tune this through the package-private hooks and isCancelAdapt.
 */
package com.mitanex.readingBook.fragment.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.mitanex.readingBook.utils.LogUtils;
import com.mitanex.readingBook.utils.ScreenUtil;
import com.mitanex.readingBook.utils.ViewUtil;

import me.jessyan.autosize.AutoSize;

public abstract class BaseDialogFragment extends DialogFragment {
    private int dialogStyle;
    public final String TAG = this.getClass().getSimpleName();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (getDialog().getWindow() != null) {
            // Colour 0 is fully transparent, so only the content layout's own background shows;
            // the visible view comes from the dialog built in onCreateDialog.
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void show(FragmentManager fm, String tag) {
        // Skip if a dialog with this tag is already showing
        DialogFragment fragment = (DialogFragment) fm.findFragmentByTag(tag);
        if (fragment != null && fragment.isAdded() && fragment.getDialog() != null && fragment.getDialog().isShowing()) {
            return;
        }
        try {
            FragmentTransaction ft = fm.beginTransaction();
            ft.add(this, tag);
            // Allowing state loss lets show run after the host has saved its state instead of
            // throwing; the catch logs anything else the transaction throws.
            ft.commitAllowingStateLoss();
        } catch (Exception e) {
            LogUtils.e(TAG, "show:" + e.getLocalizedMessage());
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        Window window = dialog.getWindow();
        ViewUtil.hideBottomUIMenu(window);
        dialog.setCanceledOnTouchOutside(getCanceledOnTouchOutSide());

        if (canSetWidth()) {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            if (getActivity() != null) {
                getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            }
            if (window != null) {
                WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
                // Portrait, e.g. 1080 by 1920 pixels, gets a fixed 282 dp width; landscape or
                // square lets the content decide. With no activity attached both metrics stay 0
                // and the else branch applies.
                if (displayMetrics.widthPixels < displayMetrics.heightPixels) {
                    lp.width = ScreenUtil.dip2px(getContext(), 282);
                } else {
                    lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                }
                lp.dimAmount = 0.8f;
                dialog.getWindow().setAttributes(lp);
            }
        }
    }

    protected abstract View setContentView();

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (isCancelAdapt()) {
            AutoSize.cancelAdapt(getActivity());
        }
        AlertDialog.Builder builder;
        // A style of 0 means none was set, so the builder falls back to the activity's default
        // dialog theme.
        if (getDialogStyle() != 0) {
            builder = new AlertDialog.Builder(getActivity(), getDialogStyle());
        } else {
            builder = new AlertDialog.Builder(getActivity());
        }
        builder.setView(setContentView());
        return builder.create();
    }

    /**
     * 点击外部可以取消
     */
    boolean getCanceledOnTouchOutSide() {
        return false;
    }

    /**
     * 设置宽度
     */
    boolean canSetWidth() {
        return true;
    }
    protected boolean isCancelAdapt(){
        return true;
    }
    @Override
    public void dismiss() {
        try {
            super.dismiss();
        } catch (Exception e) {
            // A normal dismiss can throw once the host's state is saved; this fallback still
            // closes the dialog.
            super.dismissAllowingStateLoss();
            LogUtils.e(TAG, e.getLocalizedMessage());
        }
    }

    private int getDialogStyle() {
        return this.dialogStyle;
    }

    void setDialogStyle(int dialogStyle) {
        this.dialogStyle = dialogStyle;
    }
}
