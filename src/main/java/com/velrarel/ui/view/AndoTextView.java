/*
 * A TextView that sets its typeface, created from the font asset named by the string resource, in
 * each of the three constructors; every instance shares one Typeface loaded once.
 */
package com.velrarel.ui.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.velrarel.R;

/**
 * A TextView in the app font, the asset named by string font_ando_bold.
 */
public class AndoTextView extends TextView {

    /**
     * Static, so the font file is read from assets once for the process and reused by each later
     * view.
     */
    private static Typeface typeface;

    public AndoTextView(Context context) {
        super(context);
        init(context);
    }

    public AndoTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public AndoTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        if (typeface == null) {
            // Loaded through the application context's assets, so the cached Typeface keeps no
            // reference to the activity that first built a view.
            typeface = Typeface.createFromAsset(context.getApplicationContext().getAssets(),
                    context.getString(R.string.font_ando_bold));
        }
        setTypeface(typeface);
    }
}
