/*
 * Checks that a single block screen shows an error dialog with a retry button while the server is
 * down. Answering it with the positive button must then load the block, its two books and its
 * title once the server is back and the user has signed in.
 */
package com.velrarel;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.velrarel.ui.activity.AlertDialogActivity;
import com.velrarel.ui.activity.SingleBlockBooksActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;

public class SingleBlockTest extends AppTest {

    @Test
    public void aBlockIsFetchedAfterTheSyncsAndARetryFollowsAFailure() throws Exception {
        // Waits until the initial library sync has stored all ten books, so stopping the server
        // makes only the block request fail.
        waitFor(() -> AppContext.getLibraryStorage().getBooksList().size() == 10);
        server.stop();
        SingleBlockBooksActivity activity = Robolectric.buildActivity(SingleBlockBooksActivity.class,
                new Intent(app, SingleBlockBooksActivity.class).putExtras(SingleBlockBooksActivity.buildArgs("b2"))).setup().get();
        Intent[] dialog = new Intent[1];
        // Other activities may start first; the polling keeps taking started intents until it
        // reaches an alert dialog.
        waitFor(() -> (dialog[0] = nextStartedActivity()) != null
                && dialog[0].getComponent().getClassName().equals(AlertDialogActivity.class.getName()));
        assertEquals(app.getString(R.string.btn_retry), dialog[0].getStringExtra(AlertDialogActivity.EXTRA_POSITIVE_BUTTON_TEXT));

        // The server is restarted and the user signed in before the retry, so the refetch can
        // succeed.
        startServer();
        signIn();
        shadowOf(activity).receiveResult(dialog[0], AlertDialogActivity.RESULT_POSITIVE_BUTTON_CLICKED, dialog[0]);
        // The null check covers a moment when the list is not yet in the layout.
        waitFor(() -> activity.findViewById(R.id.rv_books) != null
                && shown((RecyclerView) activity.findViewById(R.id.rv_books)).equals(Arrays.asList("Eilės vakarui", "Bangos")));
        assertEquals("Poetry evenings", activity.getSupportActionBar().getTitle().toString());
    }
}
