/*
 * Provides a titled dialog with a close button, an image and an optional line of text below it, on
 * top of the base dialog. Title and text may be set before or after the layout exists: the setters
 * store the value, and initView applies the stored values once the views are bound. Subclasses
 * fill the image through setIvContent and switch the text with showOrHideBottomText.
 */
package com.mitanex.readingBook.fragment.dialog;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mitanex.readingBook.R;
import com.mitanex.readingBook.audiotips.ClickAudioListener;
import com.mitanex.readingBook.utils.ScreenUtil;

public class BaseUIDialogFragment extends BaseDialogFragment {
    private ImageView ivClose;
    private String title;
    private TextView tvTitle;
    private View root;
    private TextView tvContent;
    private String content;
    private ImageView ivContent;

    @Override
    protected View setContentView() {
        root = LayoutInflater.from(getContext()).inflate(R.layout.dialog_base_ui, null);
        initView();
        return root;
    }

    private void initView() {
        tvTitle = root.findViewById(R.id.tv_title);
        ivContent = root.findViewById(R.id.iv_content);
        tvContent = root.findViewById(R.id.tv_content);
        ivClose = root.findViewById(R.id.iv_close);
        ivClose.setOnClickListener(new ClickAudioListener() {
            @Override
            public void click(View v) {
                dismiss();
            }
        });
        setTitle();
        setContent();
    }

    public void setTvTitle(String title) {
        this.title = title;
        setTitle();
    }

    private void setTitle() {
        // The view is touched only when it exists and shows different text; before inflation the
        // value just waits in the field.
        if (tvTitle != null && !tvTitle.getText().equals(title)) {
            tvTitle.setText(title);
        }
    }

    public void setTvContent(String content) {
        this.content = content;
        setContent();
    }

    private void setContent() {
        if (tvContent != null && !tvContent.getText().equals(content)) {
            tvContent.setText(content);
        }
    }

    public void setIvContent(Bitmap bitmap) {
        // Calls made before the layout is inflated are dropped, not stored like the title and
        // text.
        if (ivContent != null) {
            ivContent.setImageBitmap(bitmap);
        }
    }

    protected void showOrHideBottomText(boolean isShow) {
        if (tvContent == null && ivContent == null) {
            return;
        }
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) ivContent.getLayoutParams();
        // In portrait the image's bottom margin is 10 dp with the text shown and 25 dp without it;
        // landscape keeps the layout's own margin.
        if (isShow) {
            if (!ScreenUtil.isLand(getContext())) {
                lp.setMargins(0, 0, 0, ScreenUtil.dip2px(getContext(), 10));
            }
            tvContent.setVisibility(View.VISIBLE);
        } else {
            if (!ScreenUtil.isLand(getContext())) {
                lp.setMargins(0, 0, 0, ScreenUtil.dip2px(getContext(), 25));
            }
            tvContent.setVisibility(View.GONE);
        }
        ivContent.setLayoutParams(lp);


    }

    @Override
    protected boolean isCancelAdapt() {
        return false;
    }
}
