/*
 * Shows a QR code for the reading record in a BaseUIDialogFragment with fixed title and bottom
 * texts, and builds the bitmap again only when the encoded text changes.
 */
package com.mitanex.readingBook.fragment.dialog;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;

import com.mitanex.readingBook.utils.LogUtils;
import com.mitanex.readingBook.utils.QRCodeUtils;
import com.mitanex.readingBook.utils.ScreenUtil;

public class ReadRecordDialogFragment extends BaseUIDialogFragment {
    private static final String TAG = "ReadRecordDialogFragment";

    private Bitmap mReadRecordQRCodeBitmap;
    private String mContent;
    private String mInputContent;

    public void show(@NonNull final FragmentManager manager, final String tag, String content) {
        show(manager, tag);
        // onStart reads mInputContent, so it must be set before the fragment starts.
        mInputContent = content;
    }

    @Override
    public void onStart() {
        super.onStart();
        initReadRecordQRCode(mInputContent);
        setTvTitle("阅读记录二维码");
        showOrHideBottomText(true);
        setTvContent("扫一扫查看阅读报告");

    }

    private void initReadRecordQRCode(String content) {
        if (content == null) {
            content = "invalid url";
        }
        if (mContent == null) {
            mContent = content;
        }
        LogUtils.i(TAG, "mContent = " + mContent);
        // A bitmap is built on the first call and whenever the text differs from the last one
        // encoded. Showing "a" twice builds it once; then "b" builds it again and mContent becomes
        // "b". A null input is encoded as "invalid url", and the bitmap is 400dp square.
        if (mReadRecordQRCodeBitmap == null || !mContent.equals(content)) {
            mReadRecordQRCodeBitmap = QRCodeUtils.generateBitmap(getActivity(), content,
                    ScreenUtil.dip2px(getActivity(), 400),
                    ScreenUtil.dip2px(getActivity(), 400));
            setIvContent(mReadRecordQRCodeBitmap);
            mContent = content;
        }
    }
}
