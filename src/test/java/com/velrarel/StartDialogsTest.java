/*
 * Tests what MainActivity does at start. After an app update, the corrupted-books and reader-intro
 * dialogs appear once and the stored version code moves up. The book saved as open is reopened in
 * FolioActivity only while its file still exists.
 */
package com.velrarel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.gallelio.ui.activity.FolioActivity;
import com.velrarel.ui.activity.MainActivity;
import com.velrarel.ui.fragment.CorruptedBooksDialogFragment;
import com.velrarel.ui.fragment.GalleLioIntroDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.time.Duration;

public class StartDialogsTest extends AppTest {

    @Test
    public void afterAnUpdateBothNoticesShowOnce() throws Exception {
        // Storing 38, below the 39 that is read back after restartApp, makes the restart act as an
        // update.
        AppContext.getAppPrefs().setAppVersionCode(38);
        restartApp();
        assertEquals(Integer.valueOf(39), AppContext.getAppPrefs().getAppVersionCode());

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("dialog_corrupted_books") instanceof CorruptedBooksDialogFragment);
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("dialog_folio_reader_intro") instanceof GalleLioIntroDialog);

        // A second start after the update shows neither dialog.
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNull(again.getSupportFragmentManager().findFragmentByTag("dialog_corrupted_books"));
        assertNull(again.getSupportFragmentManager().findFragmentByTag("dialog_folio_reader_intro"));
    }

    @Test
    public void theLastOpenedBookReopensWhenItsFileExists() throws Exception {
        signIn();
        File sample = download("3", true);
        // Records the sample book as the one left open, so the next start reopens it.
        AppContext.getAppPrefs().setOpenBook(new OpenBookData("3", "Eilės vakarui", "Elena Daugėlaitė", "", sample.getPath(), true));
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(FolioActivity.class.getName(), nextStartedActivity().getComponent().getClassName());

        assertTrue(sample.delete());
        // The clock moves past the repeat-open guard, so only the deleted file can be why the
        // reader does not open.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(3));
        Robolectric.buildActivity(MainActivity.class).setup();
        Intent next = nextStartedActivity();
        // Another screen may start, but not the reader.
        assertTrue(next == null || !next.getComponent().getClassName().equals(FolioActivity.class.getName()));
    }
}
