/*
 * A RecyclerView that caps its measured height at a maxHeight attribute read from XML, and
 * measures normally when no positive value is set.
 */
package com.mitanex.readingBook.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.mitanex.readingBook.R;

public class MaxHeightRecyclerView extends RecyclerView {
    private int maxHeight = 0;

    /**
     * Built from code there are no attributes, so maxHeight stays 0 and no cap applies.
     */
    public MaxHeightRecyclerView(Context context) {
        super(context);
    }

    public MaxHeightRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public MaxHeightRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.maxHeightRecyclerView);
        // getLayoutDimension also accepts match_parent or wrap_content, which are negative
        // constants and so fail the positive check in onMeasure.
        maxHeight = a.getLayoutDimension(R.styleable.maxHeightRecyclerView_maxHeight, maxHeight);
        a.recycle();
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        if (maxHeight > 0) {
            // The parent's height spec is replaced outright, so the list sizes to its content up
            // to maxHeight, even if the parent offered less room.
            heightSpec = View.MeasureSpec.makeMeasureSpec(maxHeight, View.MeasureSpec.AT_MOST);
        }
        super.onMeasure(widthSpec, heightSpec);
    }
}
