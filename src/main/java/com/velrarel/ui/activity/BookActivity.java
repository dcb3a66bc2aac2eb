/*
 * Shows a single BookFragment in the container, passing the launch intent's extras through
 * unchanged as its arguments. The static buildArgs overloads forward to BookFragment's, so callers
 * build extras in the format the fragment reads.
 */
package com.velrarel.ui.activity;

import android.os.Bundle;
import android.view.MenuItem;

import com.velrarel.R;
import com.velrarel.cloud.model.Book;
import com.velrarel.ui.fragment.BookFragment;

/**
 * Hosts BookFragment; the intent extras are the fragment's arguments.
 */
public class BookActivity extends BaseActivity {

    public static Bundle buildArgs(String bookId) {
        return BookFragment.buildArgs(bookId);
    }

    public static Bundle buildArgs(Book book) {
        return BookFragment.buildArgs(book);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_fragment);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // On recreation the fragment manager restores the existing fragment, so adding only on a
        // fresh start avoids a second copy.
        if (savedInstanceState == null) {
            BookFragment fragment = new BookFragment();
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().add(R.id.container, fragment).commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar's up arrow closes this screen instead of navigating to a parent.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
