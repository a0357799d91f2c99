/*
 * Shows a modal dialog with a tip line, a title and HTML content, plus OK and cancel buttons whose
 * clicks go to an IExpiredListener. Callers store the texts and the isExpired flag through the
 * public setters before the first show(). onCreate then builds the views from those stored values,
 * so later setter calls do not reach the screen. The isExpired flag picks the cancel label, is
 * passed to onCancel, and makes show() play a system audio prompt.
 */
package com.mitanex.readingBook.fragment.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravaren.vtbrsdk.audio.VTAudioCtrl;
import com.mitanex.readingBook.R;
import com.mitanex.readingBook.constant.SysAudioConstant;
import com.mitanex.readingBook.utils.AntiShakeUtils;
import com.mitanex.readingBook.utils.CustomTagHandler;
import com.mitanex.readingBook.utils.LogUtils;
import com.mitanex.readingBook.utils.ScreenUtil;

public class ExpiredDialog extends Dialog {

    private LinearLayout llMain;
    private TextView tvTips;
    private TextView tvTitle;
    private TextView tvContent;
    private TextView tvOk;
    private TextView tvCancel;
    private boolean isExpired;

    private String tipStr;
    private String titleStr;
    private String contentStr;
    public final String TAG = "ExpiredDialog";

    private IExpiredListener mExpiredListener;

    public ExpiredDialog(Context context) {
        super(context, R.style.dialog);
    }

    public ExpiredDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    protected ExpiredDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    public void show() {
        // The audio starts after super.show(), which on the first call also runs onCreate, so the
        // dialog is already on screen when it plays; it plays again on every later show() while
        // isExpired is true.
        super.show();
        if (isExpired) {
            VTAudioCtrl.getInstance().playSysAudio(SysAudioConstant.SYS_PLAY_LICENSE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Outside touches do not cancel the dialog, and neither button dismisses it, so closing is
        // left to the listener.
        setCanceledOnTouchOutside(false);
        setContentView(R.layout.dialog_expired);
        initView();
    }

    private void initView() {
        tvTips = findViewById(R.id.tv_tips);
        tvTitle = findViewById(R.id.tv_title);
        tvContent = findViewById(R.id.tv_content);
        tvOk = findViewById(R.id.tv_ok);

        // 重置按钮布局大小。设置宽高一致。
        llMain = findViewById(R.id.ll_main);
        // Posted so it runs after layout, when the measured height is known; the width is then set
        // to that height, making ll_main square, e.g. 120px tall gives 120px wide. The cast
        // requires ll_main's parent to be a LinearLayout.
        llMain.post(() -> {
            int height = llMain.getMeasuredHeight();
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) llMain.getLayoutParams();
            layoutParams.width = height;
            llMain.setLayoutParams(layoutParams);
        });
        tvCancel = findViewById(R.id.tv_cancel);
        // 点击确定
        tvOk.setOnClickListener(v -> {
            // OK is forwarded only when AntiShakeUtils.isInvalidClick returns false for this view;
            // cancel below has no such check.
            if (!AntiShakeUtils.isInvalidClick(v)) {
                if (mExpiredListener != null) {
                    mExpiredListener.onOk();
                }
            }
        });

        // 点击取消,退出App
        tvCancel.setOnClickListener(v -> {
            if (mExpiredListener != null) {
                // Passes the same isExpired value that chose the button label.
                mExpiredListener.onCancel(isExpired);
            }
        });

        if (isExpired) {
            tvCancel.setText("退出App");
        } else {
            tvCancel.setText("取消");
        }

        setTvTips(tipStr);
        setTvTitle(titleStr);
        setTvContent(contentStr);
        init();
    }

    /**
     * 初始化
     */
    private void init() {
        WindowManager.LayoutParams attributes = getWindow().getAttributes();
        DisplayMetrics dm = ScreenUtil.getScreenSize(getContext());
        // Portrait screens get 80% of their width, e.g. 1080px wide gives 864px; landscape and
        // square screens get a fixed 317dp.
        if (dm.widthPixels < dm.heightPixels) {
            attributes.width = (int) (dm.widthPixels * 0.8f);
        } else {
            attributes.width = ScreenUtil.dip2px(getContext(), 317);
        }
        // 设置外部透明度
        attributes.dimAmount = 0.7f;
        getWindow().setAttributes(attributes);
    }

    /**
     * 设置提示内容
     * <p>
     * 记录内容日志，然后使用Html.fromHtml()方法将字符串转换为Spanned对象，并将其设置为tvContent的文本。
     * 同时使用一个自定义的CustomTagHandler对象来处理自定义的标签。
     *
     * @param content
     */
    private void setTvContent(String content) {
        if (tvContent != null && !TextUtils.isEmpty(content)) {
            LogUtils.d(TAG, content);
            Spanned span = Html.fromHtml(content, null, new CustomTagHandler(getContext(),
                    getContext().getResources().getColorStateList(R.color.red)));
            tvContent.setText(span);
        }
    }

    public void setContent(String content) {
        // Cleaning happens when the content is stored, not when shown; content must not be null,
        // because replaceAll would throw.
        contentStr = handleHtmlStr(content);
    }

    public void setTipStr(String tipStr) {
        this.tipStr = tipStr;
    }

    public void setTitleStr(String titleStr, boolean isExpired) {
        this.titleStr = titleStr;
        this.isExpired = isExpired;
    }

    /**
     * 这段代码的作用是处理一个HTML字符串，将其中的特定字符替换为其他字符。
     * 1. 将所有的双引号（"）替换为空字符串。
     * 2. 将所有的转义字符（\t）替换为空字符串。
     * 3. 将所有的转义字符（\n）替换为空字符串。
     * 4. 将span字符串替换为androidfont字符串。
     * 5. 将所有的转义字符（\）替换为空字符串。
     * 最后，将处理后的字符串作为方法的返回值。
     *
     * @param content HTML字符串
     * @return
     */
    private String handleHtmlStr(String content) {
        // The \\t and \\n steps match a literal backslash followed by t or n, not tab or newline
        // characters, and must run before the lone-backslash step, which would otherwise leave
        // stray t and n letters. Html.fromHtml passes tags it does not know to its TagHandler, so
        // renaming span to androidfont hands those tags to CustomTagHandler; every occurrence of
        // span is renamed, text included.
        return content.replaceAll("\"", "").replaceAll("\\\\t", "").replaceAll("\\\\n", "").replaceAll("span", "androidfont").replaceAll("\\\\", "");
    }

    private void setTvTips(String tip) {
        if (tvTips != null) {
            if (!TextUtils.isEmpty(tip)) {
                tvTips.setText(tip);
            } else {
                // A null or empty tip falls back to this default heading.
                tvTips.setText("温馨提示");
            }
        }
    }

    private void setTvTitle(String title) {
        if (tvTitle != null) {
            tvTitle.setText(title);
        }
    }

    public void setmExpiredListener(IExpiredListener mExpiredListener) {
        this.mExpiredListener = mExpiredListener;
    }

    public interface IExpiredListener {
        void onOk();

        void onCancel(boolean isExpired);
    }
}
