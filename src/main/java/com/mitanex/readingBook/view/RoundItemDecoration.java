/*
 * Gives every grid item a bottom gap, and each item at an even adapter position also a right gap,
 * which in a two-column grid separates the columns.
 */
package com.mitanex.readingBook.view;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * description:自定义分割线
 */
public class RoundItemDecoration extends RecyclerView.ItemDecoration {
    //int类型的间隔值
    private int spaceItemBottom;
    private int spaceItemLeft;

    //构造方法传递过来具体的值
    public RoundItemDecoration(int spaceItemBottom, int spaceItemLeft) {
        this.spaceItemBottom = spaceItemBottom;
        this.spaceItemLeft = spaceItemLeft;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // The base call resets outRect to zero, so the left gap is always 0 and the right gap
        // stays 0 for odd positions.
        super.getItemOffsets(outRect, view, parent, state);
        // 每个格子设底部间隔，偶数位置的格子再设右边间隔
        outRect.top = 0;
        outRect.bottom = spaceItemBottom;
        // A view being removed reports -1, and -1 % 2 is -1 in Java, so such a view gets no right
        // gap.
        if (parent.getChildAdapterPosition(view) % 2 == 0) {
            outRect.right = spaceItemLeft;
        }
    }
}
