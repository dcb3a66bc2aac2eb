/*
 * Builds a title string with one span over all of its text. The span sets a typeface loaded from
 * assets, a text color and a text size on the paint. The constructors turn string and color
 * resource ids into values and pass them on. The span reads its default color and size from
 * resources, and the caller may give an override color before the span is attached. The typeface
 * is kept in a static field, so the font asset is loaded on the first span and then reused by
 * every later one. The plain CharSequence constructor attaches no span at all.
 */
package com.velrarel.ui;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

import com.velrarel.R;

/**
 * This class represent the itemTitle that is displayed in the ActionBar
 * <p/>
 * It displays the itemTitle with a custom font, text color and text size
 */
public class ActionBarSpanString extends SpannableString {

    /**
     * No span is set here, so the text draws with whatever paint the host view already uses.
     */
    public ActionBarSpanString(CharSequence source) {
        super(source);
    }

    public ActionBarSpanString(Context context, int sourceStringResId) {
        this(context, context.getString(sourceStringResId));
    }

    public ActionBarSpanString(Context context, int sourceStringResId, int textColorResId){
        this(context, context.getString(sourceStringResId), textColorResId);
    }

    public ActionBarSpanString(Context context, CharSequence source) {
        super(source);
        // The span covers index 0 through length(), which is the whole title. With
        // EXCLUSIVE_EXCLUSIVE, text inserted later at either edge does not take the style.
        setSpan(new TitleSpan(context), 0, length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    public ActionBarSpanString(Context context, CharSequence source, int textColorResId){
        super(source);
        TitleSpan titleSpan = new TitleSpan(context);
        // The override color is applied after the span's constructor has set the default
        // text_primary color, so the override wins.
        int textColor = context.getResources().getColor(textColorResId);
        titleSpan.setTextColor(textColor);
        setSpan(titleSpan, 0, length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    private static class TitleSpan extends MetricAffectingSpan {
        /**
         * Static and shared by all spans: the first TitleSpan creates it, and later spans reuse it
         * even though they read the font name again.
         */
        private static Typeface typeface;
        private int textColor;
        private float textSize;

        public TitleSpan(Context context) {

            String fontName = context.getString(R.string.font_ando_bold);

            textColor = context.getResources().getColor(R.color.text_primary);
            textSize = context.getResources().getDimension(R.dimen.actionbar_text_size);

            if (typeface == null) {
                // The application context supplies the AssetManager, so the cached typeface does
                // not hold on to the calling context.
                AssetManager assetManager = context.getApplicationContext().getAssets();
                typeface = Typeface.createFromAsset(assetManager, fontName);
            }
        }

        public void setTextColor(int textColor) {
            this.textColor = textColor;
        }

        @Override
        public void updateMeasureState(TextPaint textPaint) {
            // Measuring with the same font and size as drawing keeps the laid-out width matched to
            // the glyphs that are drawn.
            updateTextPaint(textPaint);
        }

        @Override
        public void updateDrawState(TextPaint textPaint) {
            updateTextPaint(textPaint);
        }

        private void updateTextPaint(TextPaint textPaint) {

            textPaint.setTypeface(typeface);
            // OR-ing keeps the paint's existing flags and only adds subpixel text positioning.
            textPaint.setFlags(textPaint.getFlags() | Paint.SUBPIXEL_TEXT_FLAG);

            textPaint.setColor(textColor);
            textPaint.setTextSize(textSize);
        }
    }
}
