/*
 * Sizes an ImageView so its height follows its width by a fixed ratio, read once at construction
 * from a float dimension resource; when that ratio is not positive, measuring falls back to the
 * normal ImageView rules.
 */
package com.velrarel.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;

import com.velrarel.R;

public class BookCoverImageView extends ImageView {

    /**
     * Height divided by width; zero or a negative value turns off the fixed-ratio measuring.
     */
    private float heightToWidthRatio;

    public BookCoverImageView(Context context) {
        super(context);
        init();
    }

    public BookCoverImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BookCoverImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        TypedValue val = new TypedValue();
        // resolveRefs true follows a reference to its final value; getFloat needs the resource to
        // be stored as a float.
        getResources().getValue(R.dimen.book_cover_image_height_to_width_ratio, val, true);
        this.heightToWidthRatio = val.getFloat();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if(heightToWidthRatio > 0) {
            // Takes the spec's size whatever its mode and ignores the height spec, e.g. width 300
            // with ratio 1.5 gives Math.round(450.0) = 450.
            int measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
            int measuredHeight = Math.round(measuredWidth * heightToWidthRatio);

            setMeasuredDimension(measuredWidth, measuredHeight);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
