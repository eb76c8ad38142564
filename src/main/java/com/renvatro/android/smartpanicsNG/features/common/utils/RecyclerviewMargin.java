package com.renvatro.android.smartpanicsNG.features.common.utils;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Puts the same margin around and between the items of a list laid out in the given number of
 * columns.
 */
public class RecyclerviewMargin extends RecyclerView.ItemDecoration {

    private final int margin;
    private final int columns;

    public RecyclerviewMargin(int margin, int columns) {
        this.margin = margin;
        this.columns = columns;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildLayoutPosition(view);
        outRect.right = margin;
        outRect.bottom = margin;
        if (position < columns) {
            outRect.top = margin;
        }
        if (position % columns == 0) {
            outRect.left = margin;
        }
    }
}
