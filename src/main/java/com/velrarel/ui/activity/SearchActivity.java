/*
 * Searches books as the user types into a SearchView in the action bar, showing two groups: the
 * user's own books and the full stored library. Each text change restarts a delayed task on a
 * Handler, so the book fragment is only told to refresh once typing pauses. The lists come from
 * the anonymous ILibrary returned by getLibrary. It reads the live query from the SearchView and
 * keeps books whose title or author contains it, ignoring case and accents. Collapsing the search
 * field finishes the activity, and onDestroy drops any pending refresh.
 */
package com.velrarel.ui.activity;

import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;

import com.velrarel.AppContext;
import com.velrarel.ILibrary;
import com.velrarel.MLog;
import com.velrarel.R;
import com.velrarel.cloud.model.Book;
import com.velrarel.ui.fragment.BooksFragment;
import com.velrarel.ui.fragment.BooksSearchFragment;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SearchActivity extends BooksActivity {

    public static final String GROUP_SEARCH_RESULTS = "SEARCH_RESULTS";

    /**
     * Returned by getGroupIds and passed to BooksSearchFragment; every id here must be handled by
     * the search library's getBooks switch, which throws on any other id.
     */
    private static final String[] groupIds = {
            ILibrary.GROUP_USER_BOOKS,
            GROUP_SEARCH_RESULTS};

    private SearchView searchView;

    /**
     * The no-argument Handler binds to the looper of the thread that constructs the activity, so
     * searchRunnable runs on that thread.
     */
    private Handler searchHandler = new Handler();
    /**
     * Runs once typing has paused: it logs an analytics event and asks the books fragment to
     * reload its data asynchronously.
     */
    private Runnable searchRunnable = new Runnable() {
        @Override
        public void run() {
            AppContext.getGATracker().trackEvent(SearchActivity.this, "Library", "Search", "Query", null);
            getBooksFragment().notifyDataSetChangedAsync();
        }
    };

    private ILibrary searchResultsLibrary = new ILibrary() {
        @Override
        public List<Book> getBooks(String groupId) {

            // A null searchView means the menu is not built yet, and getCurrentQuery would fail on
            // it. Queries shorter than two characters give empty lists: "a" shows nothing, while
            // "ab" searches.
            if ((searchView == null) || (getCurrentQuery().length() < 2)) {
                return new ArrayList<>();
            }

            // groupId must not be null, because a switch on a null String throws
            // NullPointerException.
            switch (groupId) {
                case GROUP_SEARCH_RESULTS: {
                    List<Book> results = AppContext.getLibraryStorage().getBooksList();
                    return filterByQuery(getCurrentQuery(), results);
                }

                case ILibrary.GROUP_USER_BOOKS: {
                    List<Book> userBooks = AppContext.getUserBooksLibrary().getBooks(ILibrary.GROUP_USER_BOOKS);
                    return filterByQuery(getCurrentQuery(), userBooks);
                }

                default:
                    throw new IllegalArgumentException("Books group id: \"" + groupId + "\" not supported");
            }
        }

        @Override
        public List<Book> getBooks(List<String> ids) {
            MLog.warning("SearchActivity", "You're using unimplemented method");
            return new ArrayList<>();
        }

        @Override
        public int getBookType(Book book) {
            return AppContext.getUserBooksLibrary().getBookType(book);
        }

        @Override
        public String getGroupTitle(String groupId) {
            // Unknown groups get a null title here, whereas getBooks throws for them.
            switch (groupId) {
                case GROUP_SEARCH_RESULTS:
                    return getString(R.string.in_store);

                case ILibrary.GROUP_USER_BOOKS:
                    return getString(R.string.my_books);

                default:
                    return null;
            }
        }

        // Keeps the order of src. The query arrives already lower-cased by getCurrentQuery, and
        // title and author are lower-cased here, then both sides are accent-stripped. Example:
        // query "cafe" matches title "Café", since "café" normalizes to "cafe". A null title or
        // author counts as empty text.
        private List<Book> filterByQuery(String query, List<Book> src) {
            query = normalize(query);

            List<Book> result = new ArrayList<>();

            for (int i = 0; i < src.size(); ++i) {
                Book book = src.get(i);
                String title = book.title != null ? book.title.toLowerCase(Locale.US) : "";
                String author = book.author != null ? book.author.toLowerCase(Locale.US) : "";

                title = normalize(title);
                author = normalize(author);

                if (title.contains(query) || author.contains(query)) {
                    result.add(book);
                }
            }

            return result;
        }

        // Strips diacritics so that accented and plain letters match
        private String normalize(String src) {
            // NFD splits an accented letter into its base letter plus a combining mark, and the
            // regex then deletes the marks.
            src = Normalizer.normalize(src, Normalizer.Form.NFD);
            src = src.replaceAll("\\p{InCombiningDiacriticalMarks}+", "");

            return src;
        }
    };

    @Override
    protected void onDestroy() {
        // Removes a pending debounced refresh so it cannot run after the activity is gone.
        searchHandler.removeCallbacks(searchRunnable);

        super.onDestroy();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Building the menu is what sets searchView; until then the search library returns empty
        // lists.
        getMenuInflater().inflate(R.menu.menu_search_input, menu);

        MenuItem searchItem = menu.findItem(R.id.action_search);
        searchView = (SearchView) searchItem.getActionView();
        searchView.setQueryHint(getString(R.string.search_book_hint));

        // Opens the search field at once; the listener below then ends the screen when the field
        // is collapsed, returning true so the collapse goes ahead.
        searchItem.expandActionView();
        MenuItemCompat.setOnActionExpandListener(searchItem, new MenuItemCompat.OnActionExpandListener() {

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                SearchActivity.this.finish();
                return true;
            }

            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                return false;
            }
        });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Searching already follows each text change, so submitting only drops focus,
                // which hides the keyboard. Returning true marks the submit as handled.
                searchView.clearFocus();
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Debounce: run the search only after typing pauses
                searchHandler.removeCallbacks(searchRunnable);
                // Each keystroke pushes the run 666 ms past the latest one, so typing "abc"
                // quickly gives one refresh, not three.
                searchHandler.postDelayed(searchRunnable, 666);
                return true;
            }
        });

        return true;
    }

    private String getCurrentQuery() {
        // Locale.US keeps lower-casing independent of the device locale; for example, Turkish
        // rules would map "I" to a dotless i. Requires searchView to be set.
        return searchView.getQuery().toString().toLowerCase(Locale.US);
    }

    @Override
    protected String[] getGroupIds() {
        return groupIds;
    }

    @Override
    protected BooksFragment getNewBooksFragmentInstance() {
        return BooksSearchFragment.newInstance(getGroupIds());
    }

    @Override
    protected ILibrary getLibrary() {
        return searchResultsLibrary;
    }

    /**
     * Gives outside callers the same library instance that getLibrary returns.
     */
    public ILibrary getSearchResultsLibrary() {
        return getLibrary();
    }
}
