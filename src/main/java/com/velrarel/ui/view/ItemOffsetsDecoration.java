/*
 * Applies fixed left, top, right and bottom insets around each RecyclerView item, whatever its
 * position.
 */
package com.velrarel.ui.view;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * The same offsets around every item.
 */
public class ItemOffsetsDecoration extends RecyclerView.ItemDecoration {

    private final int left, top, right, bottom;

    public ItemOffsetsDecoration(int left, int top, int right, int bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Offsets of neighbouring items add up: with top 8 and bottom 8, two stacked rows end up
        // 16 pixels apart.
        outRect.set(left, top, right, bottom);
    }
}
