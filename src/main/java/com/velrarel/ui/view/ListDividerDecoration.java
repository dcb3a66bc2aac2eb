/*
 * Draws a drawable divider across the list width, below each visible item except the last item in
 * the adapter, on top of the items' content.
 */
package com.velrarel.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

public class ListDividerDecoration extends RecyclerView.ItemDecoration {

    private Drawable divider;
    /**
     * Pixels between the edge of an item's bottom margin and the top of its divider.
     */
    private int dividerOffset;

    public ListDividerDecoration(Context context, int dividerResId, int dividerOffset) {
        divider = ContextCompat.getDrawable(context, dividerResId);
        this.dividerOffset = dividerOffset;
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // The divider spans between the RecyclerView's horizontal padding.
        final int left = parent.getPaddingLeft();
        final int right = parent.getWidth() - parent.getPaddingRight();

        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            // Compares the adapter position rather than the child index, so only the final item of
            // the data set gets no divider.
            if(parent.getChildAdapterPosition(child) != parent.getAdapter().getItemCount() - 1) {
                final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
                // e.g. child bottom 200, bottom margin 8 and offset 4 place the divider from 212
                // to 212 plus its intrinsic height.
                final int top = child.getBottom() + params.bottomMargin + dividerOffset;
                final int bottom = top + divider.getIntrinsicHeight();
                divider.setBounds(left, top, right, bottom);
                divider.draw(c);
            }
        }
    }
}
