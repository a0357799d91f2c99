/*
 * Shows the dialog_guide layout with a close icon that dismisses it, and implements AutoSize's
 * CustomAdapt so the layout is scaled against its own design size.
 */
package com.mitanex.readingBook.fragment.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;

import com.mitanex.readingBook.R;
import com.mitanex.readingBook.utils.ScreenUtil;

import me.jessyan.autosize.internal.CustomAdapt;

/**
 * 新手引导弹窗
 */
public class GuideDialogFragment extends BaseDialogFragment implements CustomAdapt {
    /**
     * Set only by the one-argument constructor; the no-argument constructor leaves it null, and
     * that is the one the framework uses when it recreates the fragment.
     */
    private Context mContext;

    public GuideDialogFragment() {
    }

    public GuideDialogFragment(Context context) {
        mContext = context;
    }

    @Override
    protected View setContentView() {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_guide, null);
        ImageView iv_close = view.findViewById(R.id.iv_close);
        iv_close.setOnClickListener(v -> dismiss());
        return view;
    }

    @Override
    public void show(@NonNull FragmentManager manager, String tag) {
        super.show(manager, tag);
    }

    @Override
    public float getSizeInDp() {
        // With isBaseOnWidth false, AutoSize scales by screen height: the design height is 360dp
        // in landscape and 640dp otherwise.
        return (ScreenUtil.isLand(getContext()) ? 360 : 640);
    }

    @Override
    public boolean isBaseOnWidth() {
        return false;
    }

    @Override
    protected boolean isCancelAdapt() {
        return false;
    }
}
