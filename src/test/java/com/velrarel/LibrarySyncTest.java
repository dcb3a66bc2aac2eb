/*
 * Runs the library sync against the test server and records the broadcasts it sends. A receiver
 * registered through ActionsStream collects library and filter updates in arrival order. A first
 * sync with the server up checks what gets stored; a second with the server stopped checks that
 * the error reaches both the last broadcast and a dialog, while the stored library stays.
 */
package com.velrarel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.velrarel.cloud.model.CloudApiError;
import com.velrarel.ui.activity.AlertDialogActivity;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class LibrarySyncTest extends AppTest {

    /**
     * Filled by the receiver's callbacks and read by the polling conditions.
     */
    private final List<Intent> broadcasts = new ArrayList<>();

    private List<String> actions() {
        List<String> actions = new ArrayList<>();
        for (Intent intent : broadcasts) {
            actions.add(intent.getAction());
        }
        return actions;
    }

    @Test
    public void syncStoresTheLibraryAndBroadcastsOrReportsTheError() throws Exception {
        ActionsStream.register(app, new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent);
            }
        }, ActionsStream.ACTION_LIBRARY_UPDATED, ActionsStream.ACTION_FILTERS_UPDATED);

        AppContext.getLibrarySyncManager().triggerSync(false);
        // Only the filters update is awaited, so the library update must have arrived no later
        // than it.
        waitFor(() -> actions().contains(ActionsStream.ACTION_FILTERS_UPDATED));
        assertTrue(actions().contains(ActionsStream.ACTION_LIBRARY_UPDATED));
        assertEquals(3, AppContext.getLibraryStorage().getAllGenres().size());
        assertEquals("Reading club", AppContext.getLibraryStorage().getSubscriptions().get(0).title);
        assertEquals("b1", AppContext.getLibraryStorage().getSubscriptionBlocks().get(0).id);

        // With the server down, the same sync fails with a network error carried in the last
        // broadcast under the user details manager's error key.
        server.stop();
        broadcasts.clear();
        AppContext.getLibrarySyncManager().triggerSync(false);
        waitFor(() -> !broadcasts.isEmpty() && broadcasts.get(broadcasts.size() - 1).hasExtra(UserDetailsSyncManager.EXTRA_ERROR));
        CloudApiError error = (CloudApiError) broadcasts.get(broadcasts.size() - 1).getSerializableExtra(UserDetailsSyncManager.EXTRA_ERROR);
        assertEquals(CloudApiError.NETWORK_ERROR, error.code);
        Intent dialog = nextStartedActivity();
        assertEquals(AlertDialogActivity.class.getName(), dialog.getComponent().getClassName());
        assertEquals(app.getString(R.string.cloud_network_error), dialog.getStringExtra(AlertDialogActivity.EXTRA_DIALOG_MESSAGE));
        // The ten books stored by the first sync survive the failure, and auto sync stays enabled.
        assertEquals(10, AppContext.getLibraryStorage().getBooksList().size());
        assertTrue(AppContext.getLibrarySyncManager().isAutoSyncEnabled());
    }
}
