/*
 * Shows a horizontal row of removable text chips plus a placeholder label. The placeholder is
 * always child 0 and stays in the layout, and it is visible only while it is the sole child.
 * Adding or removing a chip reapplies spacing and placeholder visibility. Tapping a chip removes
 * it unless a registered listener returns false.
 */
package com.velrarel.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velrarel.R;

public class ChipsView extends LinearLayout {

    private ChipClickListener callback;

    private TextView tvEmpty;

    public ChipsView(Context context) {
        super(context);
        init(context, null);
    }

    public ChipsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public ChipsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        setOrientation(HORIZONTAL);

        // Uses the same layout as a chip, with the background cleared.
        tvEmpty = (TextView) LayoutInflater.from(context).inflate(R.layout.layout_chip, null, false);
        tvEmpty.setBackgroundResource(0);
        addView(tvEmpty);

        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ChipsView, 0, 0);
            String title = a.getString(R.styleable.ChipsView_emptyText);
            a.recycle();

            setEmptyText(title);
        }

        setGaps();
        invalidateEmpty();
    }

    public void clear() {
        // Removes children from the end down to the placeholder at index 0, which stays.
        while (getChildCount() != 1) {
            removeView(getChildAt(getChildCount() - 1));
        }

        invalidateEmpty();
    }

    public void setChipClick(ChipClickListener listener) {
        callback = listener;
    }

    public void setEmptyText(String title) {
        tvEmpty.setText(title);
    }

    public View addChip(String filterTitle) {
        // Inflated without a parent; addView then gives it default LinearLayout params, which
        // setGaps casts and edits.
        TextView view = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.layout_chip, null, false);
        view.setText(filterTitle);

        view.setOnClickListener(clickListener);

        addView(view);

        setGaps();
        invalidateEmpty();

        return view;
    }

    private void invalidateEmpty() {
        // Only the placeholder remaining means there are no chips.
        tvEmpty.setVisibility(getChildCount() == 1 ? VISIBLE : GONE);
    }

    private void setGaps() {
        // 6 dp in pixels, e.g. 12 px at density 2.0; the int cast truncates any fraction.
        int gap = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, getResources().getDisplayMetrics());

        // remove gap from the first chip
        if (getChildCount() > 1) {
            ((LayoutParams) getChildAt(1).getLayoutParams()).setMargins(0, 0, 0, 0);
        }

        // add gap to the other chips
        for (int i = 2; i < getChildCount(); i++) {
            ((LayoutParams) getChildAt(i).getLayoutParams()).setMargins(getChildCount() > 2 ? gap : 0, 0, 0, 0);
        }
    }


    /**
     * With no listener, every tapped chip is removed; with one, a chip is removed only when the
     * listener returns true. Gaps are reapplied because the new first chip must lose its left
     * margin.
     */
    private OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            if (callback == null || callback.onClick(view)) {
                removeView(view);
                setGaps();
                invalidateEmpty();
            }
        }
    };


    public static interface ChipClickListener {
        /**
         * Chip click event callback
         *
         * @param view clicked chip
         * @return true if chip should be removed
         */
        public boolean onClick(View view);
    }
}
