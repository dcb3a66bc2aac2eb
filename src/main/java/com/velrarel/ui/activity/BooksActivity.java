/*
 * Shows a single books fragment for either a list of group ids or a JSON-serialized Block taken
 * from the launching intent. It also handles the fragment's book callbacks. A tap cancels a
 * running download, opens a local file, or starts a download, depending on which local file exists
 * and on purchase and subscription status. A long press launches AlertDialogActivity to confirm a
 * delete, with the book put into the intent as JSON. Because that activity returns its own intent
 * as result data, onActivityResult can read the book back and delete it from the device, the
 * cloud, or both. Subclasses replace the fragment factory and the library.
 */
package com.velrarel.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.velrarel.AppContext;
import com.velrarel.IBookFilesManager;
import com.velrarel.ILibrary;
import com.velrarel.OpenBookData;
import com.velrarel.R;
import com.velrarel.Utils;
import com.velrarel.cloud.model.Block;
import com.velrarel.cloud.model.Book;
import com.velrarel.cloud.model.Subscription;
import com.velrarel.ui.BookClickListener;
import com.velrarel.ui.fragment.BooksFragment;
import com.google.gson.Gson;

import java.io.File;
import java.util.List;

public class BooksActivity extends BaseActivity implements BookClickListener {

    /**
     * Request codes for startActivityForResult. Each one also tells onActivityResult which kind of
     * confirmation dialog was shown.
     */
    private static final int DARC_CONFIRM_DELETE_BOOK_FROM_CLOUD = 1;
    private static final int DARC_CONFIRM_DELETE_BOOK_FROM_DEVICE = 2;
    private static final int DARC_CONFIRM_DELETE_BOOK_FROM_CLOUD_AND_DEVICE = 3;
    public static final String EXTRA_GROUP_IDS = "EXTRA_GROUP_IDS";
    public static final String EXTRA_SORTING_ENABLED = "EXTRA_SORTING_ENABLED";
    public static final String EXTRA_BLOCK = "EXTRA_BLOCK";
    /**
     * Holds the book as a Gson JSON string. It travels to the dialog and comes back in the result
     * intent.
     */
    private static final String EXTRA_BOOK = "EXTRA_BOOK";
    private IBookFilesManager bookFilesManager;

    public BooksActivity() {
        // Assigned in the constructor, before onCreate, so AppContext must already be set up when
        // the activity is created.
        bookFilesManager = AppContext.getBookFilesManager();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_single_fragment);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        setActionBarTitle(getActionBarTitle());

        // The fragment is added only on first creation. After a recreation the fragment manager
        // restores the existing fragment under BooksFragment.TAG, so adding it again would create
        // a duplicate.
        if (savedInstanceState == null) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            Fragment fragment = getNewBooksFragmentInstance();
            ft.add(R.id.container, fragment,
                    BooksFragment.TAG).commit();
        }
    }


    @Override
    public void onBookClick(Book book) {
        // May be null when the user has no subscription. The null case is handled in the access
        // check further down.
        Subscription subscription = AppContext.getUserPrefs().getSubscription(
                AppContext.getLibraryStorage().getSubscriptions());
        List<String> purchasedBooks = AppContext.getUserPrefs().getPurchasedBooks();

        // Tapping a book that is downloading cancels the download and does nothing else.
        if (AppContext.getBookFilesManager().isDownloading(book)) {
            bookFilesManager.cancelDownload(book);
            return;
        }

        // The file returned with flag false is checked first. If it exists, it opens with false as
        // the last OpenBookData argument.
        File bookFile = AppContext.getBookFilesManager().getBookFile(book, false);
        if (bookFile.exists()) {
            Utils.openBook(new OpenBookData(book.id, book.title,
                    book.author, book.bookURL,
                    bookFile.getAbsolutePath(), false));
            return;
        }

        // True when the id is not among the purchased books and there is either no subscription or
        // the subscription's book list lacks the id. For example, with a null subscription and an
        // unpurchased id, the flag-true file is opened if present, otherwise downloaded with flag
        // true. A purchased or subscribed book is downloaded with flag false.
        if (!purchasedBooks.contains(book.id) && (subscription == null || !subscription.books.contains(book.id))) {
            bookFile = AppContext.getBookFilesManager().getBookFile(book, true);

            if (bookFile.exists()) {
                Utils.openBook(new OpenBookData(book.id, book.title,
                        book.author, book.bookURL,
                        bookFile.getAbsolutePath(), true));
            } else {
                bookFilesManager.downloadBook(book, true);
            }

        } else {
            bookFilesManager.downloadBook(book, false);
        }
    }

    @Override
    public void onBookLongClick(Book book) {

        List<String> sampleBooks = AppContext.getUserPrefs().getSampleBooks();
        // The first matching case wins. The order is: downloading shows a toast; the flag-false
        // file gives an OK/Cancel device delete; the flag-true file gives a two-item choice; a
        // listed sample id gives an OK/Cancel cloud delete. If nothing matches, nothing happens.
        if (AppContext.getBookFilesManager().isDownloading(book)) {
            Toast.makeText(this, R.string.wait_for_download_to_complete, Toast.LENGTH_SHORT)
                    .show();
        } else if (AppContext.getBookFilesManager().getBookFile(book, false).exists()) {
            Intent intent = new Intent(this, AlertDialogActivity.class);
            intent.putExtra(AlertDialogActivity.EXTRA_DIALOG_TITLE, getString(R.string.delete_book));
            intent.putExtra(AlertDialogActivity.EXTRA_DIALOG_MESSAGE,
                    getString(R.string.confirm_delete_book_from_device));
            intent.putExtra(AlertDialogActivity.EXTRA_POSITIVE_BUTTON_TEXT, getString(android.R.string.ok));
            intent.putExtra(AlertDialogActivity.EXTRA_NEGATIVE_BUTTON_TEXT, getString(android.R.string.cancel));
            // The book goes in as a JSON string because the extra must survive the trip to the
            // dialog activity and back.
            intent.putExtra(EXTRA_BOOK, new Gson().toJson(book, Book.class));

            startActivityForResult(intent, DARC_CONFIRM_DELETE_BOOK_FROM_DEVICE);

        } else if (AppContext.getBookFilesManager().getBookFile(book, true).exists()) {
            Intent intent = new Intent(this, AlertDialogActivity.class);
            intent.putExtra(AlertDialogActivity.EXTRA_DIALOG_TITLE, getString(R.string.delete_book));
            // Item order is the contract with onActivityResult: index 0 deletes from the device
            // only, and index 1 deletes from both the device and the cloud.
            intent.putExtra(AlertDialogActivity.EXTRA_DIALOG_ITEMS,
                    new String[]{getString(R.string.delete_book_from_device), getString(R.string.delete_book_from_device_and_cloud)});
            intent.putExtra(EXTRA_BOOK, new Gson().toJson(book, Book.class));

            startActivityForResult(intent, DARC_CONFIRM_DELETE_BOOK_FROM_CLOUD_AND_DEVICE);
        } else if (sampleBooks.contains(book.id)) {
            Intent intent = new Intent(this, AlertDialogActivity.class);
            intent.putExtra(AlertDialogActivity.EXTRA_DIALOG_TITLE, getString(R.string.delete_book));
            intent.putExtra(AlertDialogActivity.EXTRA_DIALOG_MESSAGE,
                    getString(R.string.confirm_delete_book_from_cloud));
            intent.putExtra(AlertDialogActivity.EXTRA_POSITIVE_BUTTON_TEXT, getString(android.R.string.ok));
            intent.putExtra(AlertDialogActivity.EXTRA_NEGATIVE_BUTTON_TEXT, getString(android.R.string.cancel));
            intent.putExtra(EXTRA_BOOK, new Gson().toJson(book, Book.class));

            startActivityForResult(intent, DARC_CONFIRM_DELETE_BOOK_FROM_CLOUD);
        }
    }

    @Override
    public void onInfoClick(Book book) {
        Bundle bookDetail = BookActivity.buildArgs(book);
        Intent intent = new Intent(this, BookActivity.class);
        intent.putExtras(bookDetail);
        startActivity(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both flags start false, so a cancelled dialog, a negative button or an unknown request
        // code deletes nothing.
        boolean deleteFromDevice = false;
        boolean deleteFromCloud = false;

        if (requestCode == DARC_CONFIRM_DELETE_BOOK_FROM_CLOUD_AND_DEVICE) {
            // The position extra is present only when a list item was tapped. A cancel returns the
            // intent without it.
            if (data.hasExtra(AlertDialogActivity.EXTRA_CLICKED_ITEM_POSITION)) {
                // Any item means a device delete, and position 1 adds a cloud delete. For example,
                // position 0 gives device only, and position 1 gives device and cloud.
                if (data.getIntExtra(AlertDialogActivity.EXTRA_CLICKED_ITEM_POSITION, 0) == 1) {
                    deleteFromCloud = true;
                }
                deleteFromDevice = true;
            }
        } else if (requestCode == DARC_CONFIRM_DELETE_BOOK_FROM_CLOUD) {
            if (resultCode == AlertDialogActivity.RESULT_POSITIVE_BUTTON_CLICKED) {
                deleteFromCloud = true;
            }
        } else if (requestCode == DARC_CONFIRM_DELETE_BOOK_FROM_DEVICE) {
            if (resultCode == AlertDialogActivity.RESULT_POSITIVE_BUTTON_CLICKED) {
                deleteFromDevice = true;
            }
        }

        // The Book is rebuilt from the JSON that made the round trip through AlertDialogActivity's
        // returned intent.
        Book bookToRemove = new Gson().fromJson(data.getStringExtra(EXTRA_BOOK), Book.class);
        if (deleteFromDevice) {
            // Deletes whichever local file exists, checking the flag-false file before the
            // flag-true file.
            if (AppContext.getBookFilesManager().getBookFile(bookToRemove, false).exists()) {
                Utils.deleteBook(bookToRemove, false);
            } else if (AppContext.getBookFilesManager().getBookFile(bookToRemove, true).exists()) {
                Utils.deleteBook(bookToRemove, true);
            }
        }

        if (deleteFromCloud) {
            AppContext.removeSampleFromCloud(bookToRemove);
        }

        // One analytics event is sent per confirmed delete, whether it was device, cloud or both.
        if (deleteFromDevice || deleteFromCloud)
            AppContext.getGATracker().trackEvent(this, "Library", "Delete Book", null, null);
    }

    @Override
    public void onMoreClick(String groupId) {
        // Opens another instance of this same screen for just that group, with sorting turned off.
        Intent intent = new Intent(this, BooksActivity.class);

        String[] groupIds = new String[]{groupId};
        intent.putExtra(BooksActivity.EXTRA_GROUP_IDS, groupIds);
        intent.putExtra(BooksActivity.EXTRA_SORTING_ENABLED, false);

        startActivity(intent);
    }

    protected Fragment getNewBooksFragmentInstance() {
        // With group ids, the fragment is built for those groups with ILibrary.COUNT_ALL.
        // Otherwise it is built from the intent's Block. Both use the switchable layout.
        if (getIntent().hasExtra(EXTRA_GROUP_IDS)) {
            return BooksFragment.newInstance(
                    getString(R.string.empty), isSortingEnabled(), false, false,
                    ILibrary.COUNT_ALL, BooksFragment.LAYOUT_TYPE_SWITCHABLE, getGroupIds());
        } else {
            return BooksFragment.newInstance(getString(R.string.empty), isSortingEnabled(),
                    BooksFragment.LAYOUT_TYPE_SWITCHABLE, getBlock());
        }
    }

    protected BooksFragment getBooksFragment() {
        return (BooksFragment) getSupportFragmentManager().findFragmentByTag(BooksFragment.TAG);
    }

    /**
     * Uses the block's title when a Block extra exists. Otherwise it joins the group titles with
     * ", ", so groups titled A and B give "A, B", and no groups give "".
     */
    protected String getActionBarTitle() {
        Block block = getBlock();

        if (block != null) {
            return block.title;
        } else {
            String title = "";
            for (String groupId : getGroupIds()) {
                if (!TextUtils.isEmpty(title)) {
                    title += ", ";
                }

                title += getLibrary().getGroupTitle(groupId);
            }

            return title;
        }
    }

    protected String[] getGroupIds() {
        if (getIntent().hasExtra(EXTRA_GROUP_IDS)) {
            return getIntent().getStringArrayExtra(EXTRA_GROUP_IDS);
        } else {
            // Returns an empty array instead of null, so callers such as the title loop simply run
            // zero times.
            return new String[0];
        }
    }

    protected Block getBlock() {
        if (getIntent().hasExtra(EXTRA_BLOCK)) {
            String blockStr = getIntent().getStringExtra(EXTRA_BLOCK);
            // The Block JSON is parsed again on every call, so each call returns a new object.
            return new Gson().fromJson(blockStr, Block.class);
        } else {
            return null;
        }
    }

    protected boolean isSortingEnabled() {
        // Sorting is off unless the intent turns it on.
        return getIntent().getBooleanExtra(EXTRA_SORTING_ENABLED, false);
    }

    protected ILibrary getLibrary() {
        // Group titles come from the user's books library. Subclasses may return a different
        // library.
        return AppContext.getUserBooksLibrary();
    }
}
