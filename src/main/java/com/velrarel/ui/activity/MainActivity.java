/*
 * Main drawer screen, item 0. It handles deep links from its launching intent and from later
 * intents. On a fresh start it reopens the last saved book if its file still exists. It shows two
 * one-time dialogs that are controlled by preference flags, and each flag is cleared right after
 * its dialog is shown.
 */
package com.velrarel.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.velrarel.AppContext;
import com.velrarel.DeepLinksHandler;
import com.velrarel.OpenBookData;
import com.velrarel.Utils;
import com.velrarel.ui.fragment.CorruptedBooksDialogFragment;
import com.velrarel.ui.fragment.GalleLioIntroDialog;

import java.io.File;

public class MainActivity extends NavigationDrawerActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only on fresh creation. After a recreation, the intent's deep link was already handled.
        if (savedInstanceState == null) {
            handleNewIntent(getIntent());
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // The flag is cleared right after the dialog is shown, so the dialog appears once.
        if (AppContext.getMigrationPrefs().shouldShowDialogAboutCorruptedBooks()) {
            showDialogAboutCorruptedBooks();
            AppContext.getMigrationPrefs().setShowDialogAboutCorruptedBooks(false);
        }

        if (savedInstanceState == null) {
            OpenBookData openBookData = AppContext.getAppPrefs().getOpenBookData();
            // The saved book is reopened only when it has a non-empty path that still exists on
            // disk.
            if (openBookData != null && !TextUtils.isEmpty(openBookData.absolutePath)) {
                File file = new File(openBookData.absolutePath);
                if (file.exists())
                    Utils.openBook(openBookData);
            }

            if (AppContext.getAppPrefs().showGalleLioIntroDialog()) {
                showGalleLioIntroDialog();
                AppContext.getAppPrefs().setShowGalleLioIntro(false);
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        handleNewIntent(intent);
    }

    private void handleNewIntent(Intent intent) {
        Uri uri = intent.getData();
        if (uri != null) {
            // Clears the stored open book before the deep link is handled. onPostCreate reads that
            // stored book afterwards in the same launch.
            AppContext.getAppPrefs().setOpenBook(null);
            DeepLinksHandler.handle(this, uri);
        }
    }

    private void showDialogAboutCorruptedBooks() {
        String tag = "dialog_corrupted_books";

        Fragment prev = getSupportFragmentManager().findFragmentByTag(tag);
        // Any earlier dialog with the same tag is dismissed first so copies do not stack. The
        // AllowingStateLoss variant also works after the activity's state has been saved.
        if (prev != null && prev instanceof DialogFragment) {
            ((DialogFragment) prev).dismissAllowingStateLoss();
        }

        CorruptedBooksDialogFragment dialog = new CorruptedBooksDialogFragment();
        dialog.show(getSupportFragmentManager(), tag);
    }

    private void showGalleLioIntroDialog() {
        String tag = "dialog_folio_reader_intro";

        Fragment prev = getSupportFragmentManager().findFragmentByTag(tag);
        if (prev != null && prev instanceof DialogFragment) {
            ((DialogFragment) prev).dismissAllowingStateLoss();
        }

        GalleLioIntroDialog dialog = new GalleLioIntroDialog();
        dialog.show(getSupportFragmentManager(), tag);
    }

    @Override
    int getDrawerItem() {
        return 0;
    }
}
