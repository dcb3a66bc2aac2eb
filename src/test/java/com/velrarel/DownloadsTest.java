/*
 * Drives the My Books list of the main screen through downloading, opening, cancelling and
 * deleting books. It checks the files that appear in the app's files directory and the dialogs
 * started for errors and confirmations. Each test begins with openMyBooks, which signs in and
 * waits for the purchased books before it builds the activity, so the list is filled from synced
 * data. nextDialog consumes recorded activity starts one at a time, so each dialog has to be taken
 * in the order the code starts them.
 */
package com.velrarel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.gallelio.ui.activity.FolioActivity;
import com.velrarel.ui.activity.AlertDialogActivity;
import com.velrarel.ui.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;

public class DownloadsTest extends AppTest {

    /**
     * Set by openMyBooks and null until it runs, so list() works only after that call.
     */
    private MainActivity activity;

    private RecyclerView list() {
        return activity.findViewById(R.id.rv_books);
    }

    private File file(String name) {
        return new File(app.getFilesDir(), name);
    }

    private Intent nextDialog() throws InterruptedException {
        // A one-element array lets the polling lambda keep the intent it took, because a lambda
        // cannot assign a captured local. Each nextStartedActivity call consumes a start, so the
        // value read inside the lambda must be kept rather than fetched again.
        Intent[] dialog = new Intent[1];
        waitFor(() -> (dialog[0] = nextStartedActivity()) != null);
        assertEquals(AlertDialogActivity.class.getName(), dialog[0].getComponent().getClassName());
        return dialog[0];
    }

    private void openMyBooks() throws Exception {
        signIn();
        // Waiting here means the My Books tab is built from the synced purchases rather than
        // racing the sync.
        waitFor(() -> !AppContext.getUserPrefs().getPurchasedBooks().isEmpty());
        // The last tab is stored before the activity is built, so the activity opens straight on
        // My Books.
        AppContext.getAppPrefs().setLastTab(AppPrefs.TAB_MY_BOOKS);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> shown(list()).equals(Arrays.asList("Ąžuolų šnaresys", "Eilės vakarui")));
    }

    @Test
    public void tapsDownloadTheFullOrSampleBookThenOpenItAndTapWhileDownloadingCancels() throws Exception {
        openMyBooks();
        // Clicking a book that has no file downloads it: full_1.epub for the full book, then
        // sample_3.epub for the sample, and the on-device badge shows on the full book's row.
        row(list(), "Ąžuolų šnaresys").performClick();
        waitFor(() -> file("full_1.epub").exists());
        waitFor(() -> row(list(), "Ąžuolų šnaresys").findViewById(R.id.badge_on_device).getVisibility() == View.VISIBLE);

        row(list(), "Eilės vakarui").performClick();
        waitFor(() -> file("sample_3.epub").exists());

        // Once the file exists, the same click opens the reader instead of downloading.
        row(list(), "Ąžuolų šnaresys").performClick();
        assertEquals(FolioActivity.class.getName(), nextStartedActivity().getComponent().getClassName());

        // With the sample's file removed, the first click starts a fresh download and the second
        // click on the same row, made while it runs, cancels it.
        file("sample_3.epub").delete();
        row(list(), "Eilės vakarui").performClick();
        row(list(), "Eilės vakarui").performClick();
        waitFor(() -> !AppContext.getBookFilesManager().isDownloading(AppContext.getLibraryStorage().getBooksList().get(2)));
        // The pause gives any write still in flight time to land, so the absence checks do not
        // pass only because they ran too soon; neither sample_3.epub nor temp_3 may remain.
        Thread.sleep(300);
        assertFalse(file("sample_3.epub").exists());
        assertFalse(file("temp_3").exists());
    }

    @Test
    public void aFailedDownloadShowsAnErrorDialog() throws Exception {
        openMyBooks();
        // Stopping the server before the click makes the download request fail, which must bring
        // up the download error dialog and leave no file behind.
        server.stop();
        row(list(), "Eilės vakarui").performClick();
        assertEquals(app.getString(R.string.download_book_error),
                nextDialog().getStringExtra(AlertDialogActivity.EXTRA_DIALOG_MESSAGE));
        assertFalse(file("sample_3.epub").exists());
    }

    @Test
    public void aDownloadRefusedForAnExpiredSessionEndsTheSession() throws Exception {
        openMyBooks();
        // Writing the stored auth header directly replaces the signed-in token with one the server
        // refuses, without signing out.
        app.getSharedPreferences("USER_SESSION_PREFS_FILE", Context.MODE_PRIVATE).edit().putString("KEY_AUTH_HEADER", "Bearer expired").commit();
        row(list(), "Eilės vakarui").performClick();
        waitFor(() -> !AppContext.getSessionManager().isActive());
        waitFor(() -> !AppContext.getBookFilesManager().isDownloading(AppContext.getLibraryStorage().getBooksList().get(2)));
        assertFalse(file("sample_3.epub").exists());

        // The second half calls the cloud layer directly: a 401 on a book file request must end
        // the session on its own, not only through the list's download path.
        signIn();
        app.getSharedPreferences("USER_SESSION_PREFS_FILE", Context.MODE_PRIVATE).edit().putString("KEY_AUTH_HEADER", "Bearer expired").commit();
        assertEquals(401, AppContext.getCloudManager().getBookFile("1").getStatus());
        assertFalse(AppContext.getSessionManager().isActive());
    }

    @Test
    public void longPressDeletesFromTheDeviceTheCloudOrBoth() throws Exception {
        openMyBooks();
        // Notifying a data change after taking the row leaves that row bound while its position is
        // pending; the long click is still consumed but must start no dialog.
        View moving = row(list(), "Ąžuolų šnaresys");
        list().getAdapter().notifyDataSetChanged();
        assertTrue("a row whose place is not known yet", moving.performLongClick());
        assertNull(nextStartedActivity());

        // download("3", true) plus an empty full_1.epub put both books on the device, so long
        // presses offer deletion from the device.
        download("3", true);
        assertTrue(file("full_1.epub").createNewFile());

        assertTrue(row(list(), "Ąžuolų šnaresys").performLongClick());
        Intent device = nextDialog();
        assertEquals(app.getString(R.string.confirm_delete_book_from_device), device.getStringExtra(AlertDialogActivity.EXTRA_DIALOG_MESSAGE));
        // Delivering the positive-button result to the activity confirms the deletion, and the
        // full book's file is removed.
        shadowOf(activity).receiveResult(device, AlertDialogActivity.RESULT_POSITIVE_BUTTON_CLICKED, device);
        assertFalse(file("full_1.epub").exists());

        row(list(), "Eilės vakarui").performLongClick();
        Intent both = nextDialog();
        // Item position 1 in the sample's choice dialog deletes both the file and the account
        // copy, so the sample leaves the list.
        shadowOf(activity).receiveResult(both, AlertDialogActivity.RESULT_ITEM_CLICKED,
                new Intent(both).putExtra(AlertDialogActivity.EXTRA_CLICKED_ITEM_POSITION, 1));
        assertFalse(file("sample_3.epub").exists());
        waitFor(() -> AppContext.getUserPrefs().getSampleBooks().isEmpty());
        waitFor(() -> shown(list()).equals(Collections.singletonList("Ąžuolų šnaresys")));

        // Requesting the sample file again and then syncing brings the sample back with no file on
        // the device. The next long press therefore asks for a cloud deletion instead.
        AppContext.getCloudManager().getSampleFile("3").getBody().in().close();
        AppContext.getUserDetailsSyncManager().triggerSync(true);
        waitFor(() -> shown(list()).equals(Arrays.asList("Ąžuolų šnaresys", "Eilės vakarui")));
        row(list(), "Eilės vakarui").performLongClick();
        Intent cloud = nextDialog();
        assertEquals(app.getString(R.string.confirm_delete_book_from_cloud), cloud.getStringExtra(AlertDialogActivity.EXTRA_DIALOG_MESSAGE));
        shadowOf(activity).receiveResult(cloud, AlertDialogActivity.RESULT_POSITIVE_BUTTON_CLICKED, cloud);
        waitFor(() -> AppContext.getUserPrefs().getSampleBooks().isEmpty());
    }
}
