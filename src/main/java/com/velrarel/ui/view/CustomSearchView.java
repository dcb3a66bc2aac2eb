package com.velrarel.ui.view;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.util.AttributeSet;

import androidx.appcompat.widget.SearchView;

import com.velrarel.R;

public class CustomSearchView extends SearchView {
    public CustomSearchView(Context context) {
        super(context);
    }

    public CustomSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomSearchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setQueryHint(CharSequence hint) {
        int searchHint = getResources().getColor(R.color.search_hint);
        // The hint is wrapped in a font tag to colour it. The mask drops alpha, e.g. 0x80112233
        // becomes #112233. The hint text is inserted as markup.
        Spanned html = Html.fromHtml("<font color=" + String.format("#%06X", 0xFFFFFF & searchHint) + ">" + hint + "</font>");
        super.setQueryHint(html);
    }
}
