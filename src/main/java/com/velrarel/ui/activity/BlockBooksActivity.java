/*
 * Same screen as BooksActivity, but filled with a FilterBooksFragment for the intent's group ids.
 */
package com.velrarel.ui.activity;

import com.velrarel.ui.fragment.BooksFragment;
import com.velrarel.ui.fragment.FilterBooksFragment;

public class BlockBooksActivity extends BooksActivity {
    @Override
    protected BooksFragment getNewBooksFragmentInstance() {
        return FilterBooksFragment.newInstance(getGroupIds());
    }
}
