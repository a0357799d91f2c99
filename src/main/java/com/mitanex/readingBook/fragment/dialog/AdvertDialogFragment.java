/*
 * Shows the advert layout as a base dialog and reports every way it closes to an optional
 * listener: explicit dismiss calls, including the close image, through dismiss, and back-key or
 * outside cancels through onCancel.
 */
package com.mitanex.readingBook.fragment.dialog;

import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;

import com.mitanex.readingBook.R;
import com.mitanex.readingBook.listener.IDialogListener;

public class AdvertDialogFragment extends BaseDialogFragment {
    private IDialogListener dialogListener;

    public void setDialogListener(IDialogListener dialogListener) {
        this.dialogListener = dialogListener;
    }

    @Override
    public void dismiss() {
        super.dismiss();
        if (dialogListener != null) {
            dialogListener.onDismiss();
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // A cancel does not pass through the overridden dismiss, so the listener has to be called
        // here as well.
        super.onCancel(dialog);
        if (dialogListener != null) {
            dialogListener.onDismiss();
        }
    }

    @Override
    protected View setContentView() {
        View root = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_advert, null);
        root.findViewById(R.id.iv_no_need_book).setOnClickListener(view -> {
            dismiss();
        });
        return root;
    }
}
