/*
 * Stores the app's UI and session settings in one private SharedPreferences file, each behind its
 * own key with a read default. These settings are the book list layout, last tab, sort order,
 * currently open book, push and intro flags, and the last recorded version code. The open book is
 * kept as Gson JSON through a lazily created Gson, and reading it also repairs file paths saved
 * without the ".epub" extension.
 */
package com.velrarel;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;

import java.io.File;

/**
 * Thin wrapper over one private preferences file. Every setter except setShowGalleLioIntro uses
 * commit(), so the write reaches storage before the call returns.
 */
public class AppPrefs {

    /**
     * Tab indexes saved by setLastTab; getLastTab falls back to TAB_SUBSCRIBED_BOOKS when nothing
     * was saved.
     */
    public static final int TAB_MY_BOOKS = 0;
    public static final int TAB_SUBSCRIBED_BOOKS = 1;
    public static final int TAB_DOWNLOADED_BOOKS = 2;

    /**
     * Stored by constant name, so renaming or removing a constant leaves older saved values that
     * valueOf in getSortType cannot map and will throw on.
     */
    public enum SortType {MOST_RECENT, TITLE_A_Z, TITLE_Z_A, AUTHOR_A_Z, AUTHOR_Z_A}

    private static final String PREFS_FILE =    "com.velrarel.AppPrefs";

    private static final String KEY_IS_BOOKS_SHOWN_AS_LIST = "com.velrarel.AppPrefs.key.IS_BOOKS_SHOWN_AS_LIST";
    private static final String KEY_LAST_TAB = "com.velrarel.AppPrefs.key.LAST_TAB";
    private static final String KEY_SORT_TYPE = "com.velrarel.AppPrefs.key.SORT_TYPE";
    private static final String KEY_OPEN_BOOK = "com.velrarel.AppPrefs.key.OPEN_BOOK";
    private static final String KEY_PUSH_NOTIFICATIONS_ENABLED = "com.velrarel.AppPrefs.key.PUSH_NOTIFICATIONS_ENABLED";
    private static final String KEY_IS_BATCH_CUSTOM_ID_SET = "com.velrarel.AppPrefs.key.IS_BATCH_CUSTOM_ID_SET";
    private static final String KEY_APP_VERSION_CODE = "com.velrarel.AppPrefs.key.APP_VERSION_CODE";
    private static final String KEY_SHOW_FOLIO_READER_INTRO = "com.velrarel.AppPrefs.key.SHOW_FOLIO_READER_INTRO";

    private SharedPreferences prefs;
    /**
     * Created on first use by getGson and only needed for the open-book value.
     */
    private Gson gson;

    public AppPrefs(Context context) {
        prefs = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
    }

    public void setIsBooksShownAsList(boolean shown) {
        prefs.edit().putBoolean(KEY_IS_BOOKS_SHOWN_AS_LIST, shown).commit();
    }

    public boolean isBooksShownAsList() {
        // Defaults to true, so a fresh install shows books as a list.
        return prefs.getBoolean(KEY_IS_BOOKS_SHOWN_AS_LIST, true);
    }

    public void setLastTab(int tab) {
        prefs.edit().putInt(KEY_LAST_TAB, tab).commit();
    }

    public int getLastTab() {
        return prefs.getInt(KEY_LAST_TAB, AppPrefs.TAB_SUBSCRIBED_BOOKS);
    }

    public void setSortType(SortType type) {
        prefs.edit().putString(KEY_SORT_TYPE, type.toString()).commit();
    }

    public SortType getSortType() {
        // MOST_RECENT is the default when no sort type has been saved.
        return AppPrefs.SortType.valueOf(prefs.getString(KEY_SORT_TYPE, SortType.MOST_RECENT.toString()));
    }

    public void setOpenBook(OpenBookData openBookData) {
        // Passing null stores a null string, after which getOpenBookData returns null.
        String openBook = null;

        if (openBookData != null) {
            openBook = getGson().toJson(openBookData);
        }

        prefs.edit().putString(KEY_OPEN_BOOK, openBook).commit();
    }

    public OpenBookData getOpenBookData() {
        // A missing or empty value means no book is open.
        final String storedValue = prefs.getString(KEY_OPEN_BOOK, null);

        if (TextUtils.isEmpty(storedValue)) {
            return null;
        }

        OpenBookData result;

        // Any parse failure, or a null result that makes result.absolutePath throw, is caught
        // below and reported as no open book.
        try {
            result = getGson().fromJson(storedValue, OpenBookData.class);

            // adds .epub extension to file path, if necessary
            if (BookFilesManager.shouldAddExtension(new File(result.absolutePath))) {
                // For example a saved path ending in "full_42" becomes "full_42.epub", matching
                // the rename BookFilesManager applies to the file itself when it is constructed.
                result = new OpenBookData(result.bookId, result.bookTitle, result.bookAuthor, result.bookUrl, result.absolutePath + ".epub", result.isSample);
            }
        }
        catch (Exception e) {
            return null;
        }

        return result;
    }

    public boolean getPushNotificationsEnabled() {
        return prefs.getBoolean(KEY_PUSH_NOTIFICATIONS_ENABLED, true);
    }

    public void setPushNotificationsEnabled(boolean enabled) {
        prefs.edit().putBoolean(KEY_PUSH_NOTIFICATIONS_ENABLED, enabled).commit();
    }

    public boolean isBatchCustomIdSet() {
        return prefs.getBoolean(KEY_IS_BATCH_CUSTOM_ID_SET, false);
    }

    public void setBatchCustomIdIsSet(boolean isSet) {
        prefs.edit().putBoolean(KEY_IS_BATCH_CUSTOM_ID_SET, isSet).commit();
    }

    /**
     * Returns {@link Integer} if such is set, otherwise returns {@code null}.
     */
    public Integer getAppVersionCode() {
        // The contains check separates "never saved" (null) from a saved 0, which getInt alone
        // could not do.
        return prefs.contains(KEY_APP_VERSION_CODE) ? prefs.getInt(KEY_APP_VERSION_CODE, 0) : null;
    }

    public void setAppVersionCode(int appVersionCode) {
        prefs.edit().putInt(KEY_APP_VERSION_CODE, appVersionCode).commit();
    }

    public boolean showGalleLioIntroDialog() {
        // Defaults to false, so the intro dialog shows only after setShowGalleLioIntro(true).
        return prefs.getBoolean(KEY_SHOW_FOLIO_READER_INTRO, false);
    }

    public void setShowGalleLioIntro(boolean show) {
        prefs.edit().putBoolean(KEY_SHOW_FOLIO_READER_INTRO, show).apply();
    }

// -------------------------------------------------------< Private >-------------------------------------------------------------

    private Gson getGson() {
        if (gson == null) {
            gson = new Gson();
        }

        return gson;
    }
}
