package com.mitanex.readingBook.fragment.dialog;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.FragmentManager;

import com.mitanex.readingBook.R;
import com.mitanex.readingBook.audiotips.ClickAudioListener;

public class CopyrightDialogFragment extends BaseDialogFragment {

    @Override
    protected View setContentView() {
        View root = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_copyright, null);
        ImageView iv = root.findViewById(R.id.iv_close);
        iv.setOnClickListener(new ClickAudioListener() {
            @Override
            public void click(View v) {
                dismiss();
            }
        });
        return root;
    }

    @Override
    public void show(FragmentManager fm, String tag) {
        // Uses the base guard against showing a second dialog with the same tag.
        super.show(fm, tag);
    }

    @Override
    protected boolean isCancelAdapt() {
        // Keeps AutoSize adaptation instead of cancelling it.
        return false;
    }
}
