/*
 * Shows a small, transparent loading dialog whose image spins while it is visible. onCreateDialog
 * builds an AlertDialog around dialog_loading and starts the rotation. onStart sizes the window,
 * and dismiss stops the animation before removing the fragment. Both show and dismiss use fragment
 * operations that tolerate saved state, and they log failures instead of throwing.
 */
package com.mitanex.readingBook.fragment.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.mitanex.readingBook.R;
import com.mitanex.readingBook.utils.LogUtils;
import com.mitanex.readingBook.utils.ScreenUtil;

public class LoadingFragment extends DialogFragment {
    public static final String TAG = "LoadingFragment";
    private ImageView ivLoadingMove;

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_loading, null);
        initView(view);
        builder.setView(view);
        return builder.create();
    }

    /**
     * 初始化
     *
     * @param view
     */
    private void initView(View view) {
        ivLoadingMove = view.findViewById(R.id.iv_loading_move);
        // Runs while the dialog is being built, so the animation starts before the window is
        // visible.
        rotate();
    }

    @Override
    public void show(@NonNull FragmentManager manager, String tag) {
        Fragment fragment = manager.findFragmentByTag(tag);
        // If a fragment is already added under the same tag, a loader is already showing, so a
        // second call does nothing.
        if (fragment != null && fragment.isAdded()) {
            return;
        }
        try {
            FragmentTransaction transaction = manager.beginTransaction();
            transaction.add(this, tag);
            // commitAllowingStateLoss lets this run after the activity has saved its state, where
            // commit() would throw; the add may then be lost on restore.
            transaction.commitAllowingStateLoss();
        } catch (Exception e) {
            LogUtils.e(TAG, "show:" + e.getLocalizedMessage());
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        if (window != null) {
            window.setBackgroundDrawableResource(R.color.transparent);
            WindowManager.LayoutParams attributes = window.getAttributes();
            // A fixed window of 55dp by 100dp with no dimming and a transparent background, so
            // only the layout's own content shows.
            attributes.width = ScreenUtil.dip2px(getActivity(), 55);
            attributes.height = ScreenUtil.dip2px(getActivity(), 100);
            attributes.dimAmount = 0;
            window.setAttributes(attributes);
        }
    }

    /**
     * 旋转
     */
    private void rotate() {
        Animation rotate = AnimationUtils.loadAnimation(getContext(), R.anim.loading_rotate);
        LinearInterpolator linearInterpolator = new LinearInterpolator();
        // Keeps the rotation speed constant, whatever interpolator the animation resource defines.
        rotate.setInterpolator(linearInterpolator);
        ivLoadingMove.startAnimation(rotate);
    }

    @Override
    public void dismiss() {
        try {
            if (ivLoadingMove != null) {
                ivLoadingMove.clearAnimation();
            }
            // Uses the state-loss variant for the same reason as show(); errors are logged, not
            // rethrown.
            super.dismissAllowingStateLoss();
        } catch (Exception e) {
            LogUtils.e(TAG, e.getLocalizedMessage());
        }
    }
}
