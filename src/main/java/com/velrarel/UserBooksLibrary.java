/*
 * Builds the book lists that the library screens show for each group id, and classifies a book as
 * purchased, subscription or sample. getBooks(groupId) reads the whole stored catalogue from
 * LibraryStorage. It also reads the user's purchases, samples, saved filters and subscription id
 * from UserPrefs, then keeps the books that fit the group. getBookType decides which file the
 * on-device group looks for through IBookFilesManager. Nothing is cached, so every call reflects
 * the current storage and prefs.
 */
package com.velrarel;

import android.content.Context;

import com.velrarel.cloud.model.Block;
import com.velrarel.cloud.model.Book;
import com.velrarel.cloud.model.Subscription;
import com.velrarel.utils.Preconditions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * This class provides the filtered lists of book groups, based on the user book details.
 */
public class UserBooksLibrary implements ILibrary {

    private Context context;

    private UserPrefs userPrefs;

    private LibraryStorage libraryStorage;

    private IBookFilesManager bookFilesManager;

    public UserBooksLibrary(
            Context context,
            LibraryStorage libraryStorage,
            UserPrefs userPrefs,
            IBookFilesManager bookFilesManager) {
        this.context = context;
        this.userPrefs = userPrefs;
        this.libraryStorage = libraryStorage;
        this.bookFilesManager = bookFilesManager;
    }

    /**
     * Returns a new list, empty when nothing matches or when the id names neither a fixed group
     * nor a known block. groupId must not be null, since a switch on a null String throws
     * NullPointerException. Books keep the stored catalogue order, except in block groups, which
     * follow the block's own id order.
     */
    @Override
    public List<Book> getBooks(String groupId) {
        // Null when no subscription id is stored or it matches none of the listed subscriptions;
        // the subscription group then stays empty.
        Subscription mainSubscription = userPrefs.getSubscription(libraryStorage.getSubscriptions());
        List<String> subscriptionBookIds = new ArrayList<>();
        for (Subscription subscription : libraryStorage.getSubscriptions()) {
            subscriptionBookIds.addAll(subscription.books);
        }

        List<Book> books = libraryStorage.getBooksList();

        List<String> userBookIds = userPrefs.getPurchasedBooks();
        List<String> sampleBooks = userPrefs.getSampleBooks();
        List<Book> groupBooks = new ArrayList<>();

        switch (groupId) {
            case GROUP_USER_BOOKS: // My Books
                // A book qualifies when its id is in either the purchased list or the sample list.
                for (int i = 0; i < books.size(); i++) {
                    if (userBookIds.contains(books.get(i).id) || sampleBooks.contains(books.get(i).id)) {
                        groupBooks.add(books.get(i));
                    }
                }
                break;
            case GROUP_MY_SUBSCRIPTION:
                List<String> publisherFilters = userPrefs.getSavedPublisherFilterIds();
                List<String> genreFilters = userPrefs.getSavedGenreIds();

                // With neither publisher nor genre filters saved, the group is left empty rather
                // than showing every subscription book.
                if (publisherFilters.isEmpty() && genreFilters.isEmpty()) break;

                boolean addBook;
                boolean containsGenres;

                for (int i = 0; i < books.size(); i++) {
                    addBook = true;
                    // An empty filter list places no limit on that field; a non-empty one must
                    // contain the book's value. Example: publishers [p1] and genres [g2, g3] keep
                    // a book from p1 tagged g3, and drop a book from p1 tagged only g1.
                    if (!publisherFilters.isEmpty() && !publisherFilters.contains(books.get(i).publisherId)) {
                        addBook = false;
                    }

                    containsGenres = genreFilters.isEmpty();

                    if (!containsGenres) {
                        for (int j = 0; j < books.get(i).genreIds.size(); j++) {
                            if (genreFilters.contains(books.get(i).genreIds.get(j))) {
                                containsGenres = true;
                            }
                        }
                    }

                    addBook = addBook && containsGenres;

                    if (addBook) {
                        // Only books of the user's own (main) subscription qualify.
                        if (mainSubscription != null && mainSubscription.books.contains(books.get(i).id)
                                && subscriptionBookIds.contains(books.get(i).id)) {
                            groupBooks.add(books.get(i));
                        }
                    }
                }

                break;
            case GROUP_ON_DEVICE:
                for (int i = 0; i < books.size(); i++) {

                    // For a sample book the sample file is the one looked for on disk.
                    int type = getBookType(books.get(i));
                    // getBookType re-reads and parses the stored user details for each book, so
                    // this loop parses once per catalogue entry. A purchased or subscription book
                    // is looked for as its full file.
                    if (bookFilesManager.getBookFile(books.get(i), type == BOOK_TYPE_SAMPLE).exists()) {
                        groupBooks.add(books.get(i));
                    }
                }
                break;
            default:
                List<Block> blocks = libraryStorage.getSubscriptionBlocks();
                Block target = null;
                for (Block block : blocks) {
                    if (block.id.equals(groupId)) {
                        target = block;
                        break;
                    }
                }
                if (target == null) {
                    break;
                }

                // Ids in the block with no matching stored book are skipped, and the inner break
                // takes only the first catalogue entry per id.
                for (String id : target.books) {
                    for (Book book : books) {
                        if (book.id.equals(id)) {
                            groupBooks.add(book);
                            break;
                        }
                    }
                }
        }

        return groupBooks;
    }

    @Override
    public List<Book> getBooks(final List<String> bookIds) {
        // Returns the stored books whose ids appear in bookIds, ordered as in bookIds; unknown ids
        // are dropped, so the result can be shorter than the query.
        List<Book> foundBooks = new ArrayList<>();

        if (bookIds.isEmpty()) {
            return foundBooks;
        }

        List<Book> books = libraryStorage.getBooksList();
        // A working copy whose entries are crossed off as books are found. It lets the scan stop
        // once every requested id has a match, without changing the caller's list.
        List<String> ids = new ArrayList<>(bookIds);
        for (Book book : books) {
            if (!ids.contains(book.id)) {
                continue;
            }
            foundBooks.add(book);
            ids.remove(book.id);
            if (ids.isEmpty()) {
                break;
            }
        }

        // Keep the original order of book ids given by the query
        Collections.sort(foundBooks, new Comparator<Book>() {
            @Override
            public int compare(Book b1, Book b2) {
                // Each comparison runs two linear indexOf scans over bookIds.
                int indexOfB1 = bookIds.indexOf(b1.id);
                int indexOfB2 = bookIds.indexOf(b2.id);
                return indexOfB1 < indexOfB2 ? -1 : indexOfB1 == indexOfB2 ? 0 : 1;
            }
        });

        return foundBooks;
    }

    @Override
    public String getGroupTitle(String groupId) {
        // An id matching no subscription block gives an empty string.
        switch (groupId) {
            case GROUP_USER_BOOKS: // My Books
                return context.getString(R.string.my_books);
            case GROUP_MY_SUBSCRIPTION: // My Subscription
                return context.getString(R.string.my_subscription);
            case GROUP_ON_DEVICE:  // On Device
                return context.getString(R.string.downloaded_books);
            default: // Other groups
                List<Block> blocks = libraryStorage.getSubscriptionBlocks();
                for (int i = 0; i < blocks.size(); i++) {
                    if (blocks.get(i).id.equals(groupId)) {
                        return blocks.get(i).title;
                    }
                }
        }

        return "";
    }

    @Override
    public int getBookType(Book book) {
        // Precedence is purchased, then the user's own subscription, then sample. A book that is
        // neither purchased nor in that subscription is reported as a sample even if it is not in
        // the sample list.
        Preconditions.checkNotNull(book);

        // if book is purchased - return 0
        List<String> userBooks = userPrefs.getPurchasedBooks();
        if (userBooks.contains(book.id)) {
            return BOOK_TYPE_PURCHASED;
        }

        // if book is in subscription - return 1
        Subscription subscription = userPrefs.getSubscription(libraryStorage.getSubscriptions());
        if (subscription != null && subscription.books != null && subscription.books.contains(book.id)) {
            return BOOK_TYPE_SUBSCRIPTION;
        }

        // when neither of above - return 2 (sample)
        return BOOK_TYPE_SAMPLE;
    }
}
