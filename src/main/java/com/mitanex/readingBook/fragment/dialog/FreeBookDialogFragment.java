/*
 * Shows the dialog_free_book layout in a BaseDialogFragment, with a close icon as the only control
 * that has a listener; the QR code image and the two text views are only looked up.
 */
package com.mitanex.readingBook.fragment.dialog;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mitanex.readingBook.R;
import com.mitanex.readingBook.audiotips.ClickAudioListener;

public class FreeBookDialogFragment extends BaseDialogFragment {
    private static final String TAG = "FreeBookDialogFragment";
    private ImageView ivQrCode;
    private TextView tvFreeBookBottom, tvFreeBookTitle;

    @Override
    protected View setContentView() {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_free_book, null);
        // Stores the QR code image and the two text views in fields.
        initChildView(view);
        ImageView iv_close = view.findViewById(R.id.iv_close);
        // ClickAudioListener calls click() when the close icon is tapped, and that dismisses the
        // fragment.
        iv_close.setOnClickListener(new ClickAudioListener() {
            @Override
            public void click(View view) {
                dismiss();
            }
        });

        return view;
    }

    private void initChildView(View view) {
        ivQrCode = view.findViewById(R.id.iv_readRecord_qrCode);
        tvFreeBookBottom = view.findViewById(R.id.tv_free_book_bottom);
        tvFreeBookTitle = view.findViewById(R.id.tv_free_book_title);
    }

    @Override
    protected boolean isCancelAdapt() {
        return false;
    }
}
