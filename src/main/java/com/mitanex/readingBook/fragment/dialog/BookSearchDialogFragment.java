/*
 * Shows the book search layout as a plain base dialog that, unlike the base default, closes when
 * the user touches outside it.
 */
package com.mitanex.readingBook.fragment.dialog;

import android.view.LayoutInflater;
import android.view.View;

import com.mitanex.readingBook.R;

public class BookSearchDialogFragment extends BaseDialogFragment {

    @Override
    protected View setContentView() {
        return LayoutInflater.from(getActivity()).inflate(R.layout.dialog_book_search, null);
    }

    @Override
    public void onStart() {
        super.onStart();
        getDialog().setCanceledOnTouchOutside(true);
    }
}
