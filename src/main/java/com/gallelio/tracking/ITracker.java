/*
 * Defines the tracking contract: callers report screens by a path-like name and report events as a
 * category, an action, an optional label and an optional number. The string constants declared
 * here supply those arguments, so reports from different screens use the same wording. They fall
 * into categories (CAT_), actions (ACT_), labels (LABEL_) and screen paths (SCRN_), and nested
 * screen paths share their parent's prefix, such as /library or /book.
 */
package com.gallelio.tracking;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public interface ITracker {

    /**
     * Category values for the first string argument of trackEvent.
     */
    String CAT_USER = "User";
    String CAT_READING = "Reading";
    String CAT_LIBRARY = "Library";

    String ACT_SIGN_UP = "Sign Up";
    String ACT_LOGIN = "Login";
    String ACT_LOG_OUT = "Logout";

    String ACT_SETTINGS = "Settings";

    String ACT_BOOKMARK = "Bookmark";
    String ACT_HIGHLIGHT = "Highlight";
    String ACT_SEARCH = "Search";
    String ACT_SHARE = "Share";
    String ACT_PAGE = "Page";

    String ACT_VIEW_AS = "View as";
    String ACT_SORT = "Sort";

    String ACT_BOOKS_COUNT = "Books count";
    String ACT_SAMPLES_COUNT = "Samples count";

    String ACT_DELETE_BOOK = "Delete Book";

    /**
     * Label values; sign-up and login labels name the method, the others name the kind of
     * operation, view layout or sort order.
     */
    String LABEL_EMAIL = "Email";
    String LABEL_FACEBOOK = "Facebook";

    String LABEL_VIEW = "View";
    String LABEL_ADD = "Add";
    String LABEL_DELETE = "Delete";
    String LABEL_QUERY = "Query";
    String LABEL_LIST = "List";
    String LABEL_GRID = "Grid";

    String LABEL_MOST_RECENT = "Most recent";
    String LABEL_TITLE_AZ = "Title A-Z";
    String LABEL_TITLE_ZA = "Title Z-A";
    String LABEL_AUTHOR_AZ = "Author A-Z";
    String LABEL_AUTHOR_ZA = "Author Z-A";

    /**
     * Screen names passed to trackScreen as screenName.
     */
    String SCRN_ABOUT = "/about";

    String SCRN_LOGIN = "/login";
    String SCRN_PASSWORD_RESET = "/password_reset";

    String SCRN_PROFILE = "/profile";

    String SCRN_LIBRARY = "/library";
    String SCRN_MY_BOOKS = "/library/my_books";
    String SCRN_SUBSCRIBTIONS = "/library/subscriptions";
    String SCRN_DEVICE = "/library/device";

    String SCRN_BOOK = "/book";
    String SCRN_BOOK_BOOKMARKS = "/book/bookmarks";
    String SCRN_BOOK_CONTENTS = "/book/contents";
    String SCRN_BOOK_HIGHLIGHTS = "/book/highlights";
    String SCRN_BOOK_SEARCH = "/book/search";

    String SCRN_SEARCH = "/search";

    /**
     * label and value may be null; BookmarksFragment passes a null value for both its view and
     * delete events.
     */
    void trackEvent(@NonNull Context context, @NonNull String category, @NonNull String action, @Nullable String label, @Nullable Long value);

    /**
     * pagesTurned may be given no values at all. It is then an empty array, not null.
     */
    void trackScreen(@NonNull Context context, @NonNull String screenName, @NonNull float... pagesTurned);
}
