/*
 * Checks the book details screen reached two ways: from a library row's info button for a
 * signed-in subscriber, where the title, a download button and only the subscription badge show;
 * and opened by id, where the book is fetched and shown, or an unknown id shows the server error
 * with a retry button. Activities the app starts are only recorded by Robolectric, so the test
 * builds each one itself from the recorded intent.
 */
package com.velrarel;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velrarel.ui.activity.BookActivity;
import com.velrarel.ui.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class BookDetailsTest extends AppTest {

    private BookActivity open(android.os.Bundle args) {
        return Robolectric.buildActivity(BookActivity.class, new Intent(app, BookActivity.class).putExtras(args)).setup().get();
    }

    private static String text(BookActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void aBookShowsItsDetailsBadgesAndDownloadButton() throws Exception {
        signIn();
        // Signing in alone does not fill the subscription id; waiting for it lets the subscription
        // badge show.
        waitFor(() -> AppContext.getUserPrefs().getSubscriptionId() != null);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView library = main.findViewById(R.id.rv_books);
        waitFor(() -> shown(library).contains("Čia ir dabar"));
        // row() lays the list out first, so the row's info button exists as a view to click.
        row(library, "Čia ir dabar").findViewById(R.id.btn_info).performClick();
        Intent info = nextStartedActivity();
        assertEquals(BookActivity.class.getName(), info.getComponent().getClassName());
        BookActivity activity = Robolectric.buildActivity(BookActivity.class, info).setup().get();
        assertEquals("Čia ir dabar", text(activity, R.id.tv_title));
        // Neither file of the book is on the device, so the button offers a download rather than
        // reading.
        assertEquals(app.getString(R.string.btn_download), text(activity, R.id.btn_download_or_read));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.badge_subscription).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.badge_sample).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.badge_on_device).getVisibility());
    }

    @Test
    public void aBookByIdIsFetchedAfterTheSyncOrShowsTheErrorWithRetry() throws Exception {
        // Nothing is signed in, so book 4 shows with the sample badge once fetched.
        BookActivity activity = open(BookActivity.buildArgs("4"));
        waitFor(() -> activity.findViewById(R.id.container_content).getVisibility() == View.VISIBLE);
        assertEquals("Zanavykų kronika", text(activity, R.id.tv_title));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.badge_sample).getVisibility());

        BookActivity missing = open(BookActivity.buildArgs("99"));
        // Id 99 is not among the server's books, so the fetch fails and the error container
        // appears.
        waitFor(() -> missing.findViewById(R.id.container_error).getVisibility() == View.VISIBLE);
        assertEquals(app.getString(R.string.cloud_server_error), text(missing, R.id.text_error));
        missing.findViewById(R.id.btn_retry).performClick();
        // Checked without waiting: the retry click switches to the progress bar at once.
        assertEquals(View.VISIBLE, missing.findViewById(R.id.container_progress_bar).getVisibility());
    }
}
