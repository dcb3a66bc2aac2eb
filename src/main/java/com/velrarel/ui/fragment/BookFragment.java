/*
 * Shows one book's cover, title, author, description and status badges, plus a button that opens a
 * local copy or starts a download. The book is passed either as a Gson-serialized Book or as an id
 * alone; with only an id, the fragment triggers a library sync and, when a library-updated
 * broadcast arrives, fetches the book from the cloud. Three containers for content, progress and
 * error are switched so that one is visible at a time, and book file status broadcasts refresh the
 * view while the fragment is resumed.
 */
package com.velrarel.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.velrarel.ActionsStream;
import com.velrarel.AppContext;
import com.velrarel.BookFilesManager;
import com.velrarel.IBookFilesManager;
import com.velrarel.ILibrary;
import com.velrarel.OpenBookData;
import com.velrarel.R;
import com.velrarel.Utils;
import com.velrarel.cloud.ApiCallback;
import com.velrarel.cloud.model.Block;
import com.velrarel.cloud.model.Book;
import com.velrarel.cloud.model.CloudApiError;
import com.velrarel.cloud.model.Subscription;
import com.velrarel.ui.activity.BaseActivity;
import com.velrarel.utils.Preconditions;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.List;

public class BookFragment extends Fragment {

    private static final String KEY_BOOK_ID = "book_id";
    private static final String KEY_BOOK = "book";
    private static final String KEY_LIBRARY_UPDATED = "library_updated";

    /**
     * Null until loaded when only an id was given; setViewContent and the button handler read it
     * without a null check, so they must run only after it is set.
     */
    private Book book;
    /**
     * Set only when neither saved state nor arguments carry a serialized book, and then used for
     * the cloud fetch.
     */
    private String bookId;
    /**
     * Set by libraryUpdateReceiver and carried across recreation through the saved state.
     */
    private boolean libraryUpdated;
    /**
     * Computed once in onCreate; true when the book id appears in a subscription block, and
     * required for the subscription badge to show.
     */
    private boolean showSubscriptionBadge;
    private IBookFilesManager bookFilesManager;

    private ImageView cover;
    private View badgeSaved;
    private View badgeSample;
    private View badgeSubscription;
    private View progress;
    private TextView title;
    private TextView author;
    private TextView description;
    private TextView btnDownloadOrRead;
    private TextView textError;
    private View containerContent;
    private View containerProgress;
    private View containerError;

    public static Bundle buildArgs(String bookId) {
        Bundle args = new Bundle();
        args.putString(KEY_BOOK_ID, bookId);
        return args;
    }

    /**
     * The book travels as a JSON string, so onCreate can restore it without a network call.
     */
    public static Bundle buildArgs(Book book) {
        Bundle args = new Bundle();
        String bookString = new Gson().toJson(book);
        args.putString(KEY_BOOK, bookString);
        return args;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Preconditions.checkNotNull(getArguments());
        // Arguments must come from one of the buildArgs methods; missing both keys fails here.
        Preconditions.checkState(getArguments().containsKey(KEY_BOOK_ID) || getArguments().containsKey(KEY_BOOK));
        if (savedInstanceState != null) {
            libraryUpdated = savedInstanceState.getBoolean(KEY_LIBRARY_UPDATED);
        }
        // A book saved in onSaveInstanceState wins over the arguments, so a book first fetched by
        // id is not fetched again after recreation.
        if (savedInstanceState != null && savedInstanceState.containsKey(KEY_BOOK)) {
            String bookString = savedInstanceState.getString(KEY_BOOK);
            book = new Gson().fromJson(bookString, Book.class);
        } else if (getArguments().containsKey(KEY_BOOK)) {
            String bookString = getArguments().getString(KEY_BOOK);
            book = new Gson().fromJson(bookString, Book.class);
        } else {
            bookId = getArguments().getString(KEY_BOOK_ID);
        }

        String id = book != null ? book.id : bookId;
        // Stops at the first block listing the id; with no matching block, the flag stays false.
        for (Block block : AppContext.getLibraryStorage().getSubscriptionBlocks()) {
            if (block.books.contains(id)) {
                showSubscriptionBadge = true;
                break;
            }
        }

        bookFilesManager = AppContext.getBookFilesManager();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(KEY_LIBRARY_UPDATED, libraryUpdated);
        // Without a book nothing is saved, so a recreated fragment still on the id path fetches
        // again.
        if (book != null) {
            String bookString = new Gson().toJson(book);
            outState.putString(KEY_BOOK, bookString);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_book, container, false);

        cover = (ImageView) view.findViewById(R.id.cover_image);
        badgeSaved = view.findViewById(R.id.badge_on_device);
        badgeSample = view.findViewById(R.id.badge_sample);
        badgeSubscription = view.findViewById(R.id.badge_subscription);
        progress = view.findViewById(R.id.progress);
        title = (TextView) view.findViewById(R.id.tv_title);
        author = (TextView) view.findViewById(R.id.tv_author);
        description = (TextView) view.findViewById(R.id.tv_description);
        btnDownloadOrRead = (TextView) view.findViewById(R.id.btn_download_or_read);

        containerContent = view.findViewById(R.id.container_content);
        containerProgress = view.findViewById(R.id.container_progress_bar);
        containerError = view.findViewById(R.id.container_error);
        textError = (TextView)view.findViewById(R.id.text_error);

        // Tapping the cover during a download cancels it; at other times the tap does nothing.
        view.findViewById(R.id.cover_container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (book != null && bookFilesManager.isDownloading(book)) {
                    bookFilesManager.cancelDownload(book);
                }
            }
        });
        view.findViewById(R.id.btn_retry).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fetchBookAndUpdateLibrary();
            }
        });
        btnDownloadOrRead.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clicks are ignored while a download runs; setViewContent also hides the button
                // then.
                if (bookFilesManager.isDownloading(book)) {
                    return;
                }
                Subscription subscription = AppContext.getUserPrefs().
                        getSubscription(AppContext.getLibraryStorage().getSubscriptions());
                List<String> purchasedBooks = AppContext.getUserPrefs().getPurchasedBooks();
                File bookFile = bookFilesManager.getBookFile(book, false);
                // Order of choice: an existing full file opens without checking rights; otherwise
                // a purchased or subscribed book downloads in full; otherwise the sample opens if
                // present or is downloaded. For example, a book neither bought nor in the
                // subscription, with no sample file on disk, starts a sample download.
                if (bookFile.exists()) {
                    Utils.openBook(new OpenBookData(book.id, book.title, book.author,
                            book.bookURL, bookFile.getAbsolutePath(), false));
                } else if (purchasedBooks.contains(book.id) || subscription != null &&
                        subscription.books.contains(book.id)) {
                    bookFilesManager.downloadBook(book, false);
                } else {
                    File sampleFile = bookFilesManager.getBookFile(book, true);
                    if (!sampleFile.exists()) {
                        bookFilesManager.downloadBook(book, true);
                    } else {
                        Utils.openBook(new OpenBookData(book.id, book.title, book.author,
                                book.bookURL, sampleFile.getAbsolutePath(), true));
                    }
                }
            }
        });

        // Registered for the view's lifetime, unlike the file status receiver, so a sync that
        // finishes while paused still triggers the fetch.
        ActionsStream.register(getContext(), libraryUpdateReceiver, ActionsStream.ACTION_LIBRARY_UPDATED);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ActionsStream.unregister(getContext(), libraryUpdateReceiver);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Without a book the progress container is shown and the sync path starts; with one,
        // content is shown straight away.
        if (book == null) {
            fetchBookAndUpdateLibrary();
        } else {
            setViewContent();
            showContent();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // File status broadcasts are not received while paused, so the view is refreshed here to
        // catch changes made meanwhile.
        if (book != null) {
            setViewContent();
        }
        ActionsStream.register(getContext(), bookStatusChangeReceiver, ActionsStream.ACTION_BOOK_FILE_STATUS_CHANGED);
    }

    @Override
    public void onPause() {
        super.onPause();
        ActionsStream.unregister(getContext(), bookStatusChangeReceiver);
    }

    private BroadcastReceiver bookStatusChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String bookId = intent.getStringExtra(BookFilesManager.EXTRA_BOOK_ID);
            // Broadcasts for other books, or arriving before the book is known, are ignored.
            if (book != null && TextUtils.equals(bookId, book.id)) {
                setViewContent();
            }
        }
    };

    private BroadcastReceiver libraryUpdateReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            libraryUpdated = true;
            // Once the book is loaded, later library updates only set the flag.
            if (book == null) {
                fetchBookWithoutUpdatingLibrary();
            }
        }
    };

    /**
     * Shows progress and starts a sync; the book request itself is made by libraryUpdateReceiver
     * when the library-updated broadcast arrives.
     */
    private void fetchBookAndUpdateLibrary() {
        showProgressBar();
        AppContext.getLibrarySyncManager().triggerSync(false);
    }

    private void fetchBookWithoutUpdatingLibrary() {
        showProgressBar();
        // Called only while book is null, the case in which onCreate took the id path and set
        // bookId.
        AppContext.getCloudManager().getBook(bookId, new ApiCallback<Book>() {
            @Override
            public void success(Book result) {
                // Results that arrive after the view is destroyed are dropped, and book stays null
                // in that case.
                if (getView() != null) {
                    book = result;
                    setViewContent();
                    showContent();
                }
            }

            @Override
            public void failure(CloudApiError error) {
                if (getView() != null) {
                    textError.setText(getString(Utils.getCloudErrorMessage(error)));
                    showError();
                }
            }
        });
    }

    /**
     * Needs a non-null book and a hosting BaseActivity; it can run repeatedly and recomputes the
     * labels, badges and text from file and library state.
     */
    private void setViewContent() {
        ((BaseActivity) getActivity()).setActionBarTitle(TextUtils.isEmpty(book.title) ? "" : book.title);
        // Either a sample or a full file on disk counts, so the button reads Read and the saved
        // badge shows for a sample alone.
        boolean bookExist = bookFilesManager.getBookFile(book, true).exists() ||
                bookFilesManager.getBookFile(book, false).exists();
        btnDownloadOrRead.setText(bookExist
                ? R.string.btn_read : R.string.btn_download);
        // During a download the button turns invisible, keeping its layout space, and the progress
        // indicator shows instead.
        btnDownloadOrRead.setVisibility(bookFilesManager.isDownloading(book) ? View.INVISIBLE : View.VISIBLE);
        progress.setVisibility(bookFilesManager.isDownloading(book) ? View.VISIBLE : View.GONE);
        badgeSaved.setVisibility(bookExist ? View.VISIBLE : View.GONE);
        // Any other book type falls to default and leaves both badges as they already were.
        switch (AppContext.getUserBooksLibrary().getBookType(book)) {
            case ILibrary.BOOK_TYPE_PURCHASED:
                badgeSample.setVisibility(View.GONE);
                badgeSubscription.setVisibility(View.GONE);
                break;
            case ILibrary.BOOK_TYPE_SUBSCRIPTION:
                badgeSample.setVisibility(View.GONE);
                badgeSubscription.setVisibility(View.VISIBLE);
                break;
            case ILibrary.BOOK_TYPE_SAMPLE:
                badgeSample.setVisibility(View.VISIBLE);
                badgeSubscription.setVisibility(View.GONE);
                break;
            default:
                break;
        }
        // Overrides the switch: the subscription badge also needs the id to be in a subscription
        // block.
        if (!showSubscriptionBadge) {
            badgeSubscription.setVisibility(View.GONE);
        }
        title.setText(book.title);
        author.setText(book.author);
        description.setText(book.description);

        ImageLoader.getInstance().displayImage(book.imageUrl, cover);
    }

    /**
     * These three helpers each make exactly one of the content, error and progress containers
     * visible.
     */
    private void showProgressBar() {
        containerContent.setVisibility(View.GONE);
        containerError.setVisibility(View.GONE);
        containerProgress.setVisibility(View.VISIBLE);
    }

    private void showContent() {
        containerContent.setVisibility(View.VISIBLE);
        containerError.setVisibility(View.GONE);
        containerProgress.setVisibility(View.GONE);
    }

    private void showError() {
        containerContent.setVisibility(View.GONE);
        containerError.setVisibility(View.VISIBLE);
        containerProgress.setVisibility(View.GONE);
    }
}
