package com.gallelio.ui.activity;

import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.gallelio.ColorSchemeRes;
import com.gallelio.R;
import com.gallelio.util.AppUtil;
import com.google.android.material.tabs.TabLayout;

import org.readium.r2.shared.Publication;

/**
 * The reader's contents screen: contents, highlights and bookmarks tabs. A choice is handed back to
 * FolioActivity as this activity's result.
 */
public class ContentHighlightActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(ColorSchemeRes.Companion.getThemeStyle().get(AppUtil.getSavedConfig(this).getColorScheme()));
        super.onCreate(savedInstanceState);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TabLayout tabs = new TabLayout(this);
        root.addView(tabs, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        ViewPager pager = new ViewPager(this);
        pager.setId(R.id.view_pager);
        root.addView(pager, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        setContentView(root);

        Publication publication = (Publication) getIntent().getSerializableExtra(FolioActivity.EXTRA_PUBLICATION);
        setTitle(publication.getTitle());
        pager.setAdapter(new ContentHighlightTabAdapter(publication, getIntent(), getSupportFragmentManager()));
        tabs.setupWithViewPager(pager);
    }
}
