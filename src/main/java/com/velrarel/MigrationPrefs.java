/*
 * Keeps one flag, whether to show the corrupted-books dialog, in its own private preferences file.
 */
package com.velrarel;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Flags of data migrations between app versions.
 */
public class MigrationPrefs {

    private static final String PREFS_FILE = "com.velrarel.MigrationPrefs";
    private static final String KEY_SHOW_DIALOG_ABOUT_CORRUPTED_BOOKS = "com.velrarel.MigrationPrefs.key.SHOW_DIALOG_ABOUT_CORRUPTED_BOOKS";

    private SharedPreferences prefs;

    public MigrationPrefs(Context context) {
        prefs = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
    }

    public boolean shouldShowDialogAboutCorruptedBooks() {
        // Unset reads as false, so the dialog stays hidden until the flag is set.
        return prefs.getBoolean(KEY_SHOW_DIALOG_ABOUT_CORRUPTED_BOOKS, false);
    }

    public void setShowDialogAboutCorruptedBooks(boolean show) {
        // commit writes synchronously before returning.
        prefs.edit().putBoolean(KEY_SHOW_DIALOG_ABOUT_CORRUPTED_BOOKS, show).commit();
    }
}
