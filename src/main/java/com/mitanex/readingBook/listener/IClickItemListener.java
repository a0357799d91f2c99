/*
 * Callback for a RecyclerView item click. It receives the adapter position and that row's
 * ViewHolder.
 */
package com.mitanex.readingBook.listener;

import androidx.recyclerview.widget.RecyclerView;

public interface IClickItemListener {
    void onItem(int position, RecyclerView.ViewHolder holder);
}
