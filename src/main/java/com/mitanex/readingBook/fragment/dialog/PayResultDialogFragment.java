/*
 * Shows a payment result with a title, a message and a success or failure icon, and reports the
 * user's OK press to a ClickListener. Callers store the title and content with setTitle and
 * setContent before the view is created, and initView applies them once. Afterwards setTvTitle and
 * setTvContent change the views directly, but the icon is chosen only in initView.
 */
package com.mitanex.readingBook.fragment.dialog;

import android.app.Dialog;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;

import com.mitanex.readingBook.R;

/**
 * 支付结果弹窗
 */
public class PayResultDialogFragment extends BaseDialogFragment {
    private TextView tvContent;
    private TextView tvTitle;
    private ImageView ivResult;
    private String title;
    private String content;

    public interface ClickListener {
        void onOk(boolean isSuccess);
    }

    private ClickListener clickListener;

    @Override
    protected View setContentView() {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_pay_success, null);
        initView(view);
        return view;
    }

    @Override
    public void show(@NonNull FragmentManager manager, String tag) {
        super.show(manager, tag);
    }

    public void setClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Only the exact title 支付成功 selects the success icon; any other title, null included, shows
     * the failure icon.
     */
    private void setIvImage(String title) {
        if (ivResult != null) {
            if ("支付成功".equals(title)) {
                ivResult.setImageResource(R.mipmap.ic_pay_success);
            } else {
                ivResult.setImageResource(R.mipmap.ic_pay_failure);
            }
        }

    }

    public void setTvContent(String content) {
        if (tvContent != null) {
            tvContent.setText(content);
        }
    }

    public void setTvTitle(String title) {
        if (tvTitle != null) {
            tvTitle.setText(title);
        }
    }

    private void initView(View view) {
        TextView ok = view.findViewById(R.id.tv_ok);
        tvContent = view.findViewById(R.id.tv_content);
        tvTitle = view.findViewById(R.id.tv_title);
        ivResult = view.findViewById(R.id.iv_result);
        ok.setOnClickListener(v -> {
            if (clickListener != null) {
                // The result is read back from the displayed title after trimming, so a later
                // setTvTitle call changes what onOk reports. The dialog is not dismissed here.
                if ("支付成功".equals(tvTitle.getText().toString().trim())) {
                    clickListener.onOk(true);
                } else {
                    clickListener.onOk(false);
                }
            }
        });
        setTvTitle(title);
        setTvContent(content);
        setIvImage(title);
    }

    @Override
    public void onStart() {
        super.onStart();
        // 调整弹窗大小
        Dialog dialog = getDialog();
        // If there is no activity, dm stays all zeros, the portrait test 0 < 0 fails, and the
        // width is left as it is.
        DisplayMetrics dm = new DisplayMetrics();
        if (getActivity() != null) {
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        }
        if (dialog.getWindow() != null) {
            WindowManager.LayoutParams attributes = dialog.getWindow().getAttributes();
            // 竖屏时弹窗的宽度占屏幕宽度80%
            if (dm.widthPixels < dm.heightPixels) {
                // Portrait screens get 80% of their width, e.g. 720px gives 576px; in landscape
                // the window keeps its existing width.
                attributes.width = (int) (dm.widthPixels * 0.8f);
            }
            // 设置外部透明度
            attributes.dimAmount = 0.7f;
            dialog.getWindow().setAttributes(attributes);
        }
    }

    @Override
    boolean canSetWidth() {
        // Returns false; onStart sets the width itself in portrait.
        return false;
    }

    @Override
    protected boolean isCancelAdapt() {
        return false;
    }
}
