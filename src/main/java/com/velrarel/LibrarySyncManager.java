/*
 * Pulls the library from CloudManager, saves it through LibraryStorage and announces the change on
 * ActionsStream. Auto sync is a Timer that fires at once and then every fifteen minutes, but a
 * tick syncs only if the last success is older than the interval, so a recent manual sync makes
 * the next tick skip. A failure goes to the common error handler and still sends
 * ACTION_LIBRARY_UPDATED, with the error attached.
 */
package com.velrarel;

import android.content.Context;
import android.content.Intent;

import com.velrarel.cloud.ApiCallback;
import com.velrarel.cloud.CloudManager;
import com.velrarel.cloud.model.CloudApiError;
import com.velrarel.cloud.model.Library;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Fetches the library, stores it, then broadcasts ACTION_LIBRARY_UPDATED and
 * ACTION_FILTERS_UPDATED. A failure broadcasts ACTION_LIBRARY_UPDATED with EXTRA_ERROR.
 */
public class LibrarySyncManager implements ISyncManager {

    /** Sync the library every 15 minutes. */
    private static final int SYNC_INTERVAL_MILLIS = 15 * 60 * 1000;

    /**
     * Zero until the first success, so the first timer tick always syncs.
     */
    private long lastSuccessSyncTime = 0;

    private Context context;

    private CloudManager cloudManager;

    private LibraryStorage libraryStorage;

    private Timer timer;

    public LibrarySyncManager(Context context, CloudManager cloudManager, LibraryStorage libraryStorage) {
        this.context = context;
        this.cloudManager = cloudManager;
        this.libraryStorage = libraryStorage;
    }

    @Override
    public void setAutoSync(boolean enabled) {
        MLog.debug("LIBRARY SYNC", "Auto sync enabled: " + enabled);

        // A timer is created only when none exists, so repeated enable calls do not stack timers;
        // disabling cancels it and clears the field so isAutoSyncEnabled reports false.
        if (timer == null && enabled) {
            timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    if (System.currentTimeMillis() - lastSuccessSyncTime > SYNC_INTERVAL_MILLIS) {
                        // Timer-driven syncs pass silent as true to the error handler.
                        triggerSync(true);
                    }
                }
            }, 0, SYNC_INTERVAL_MILLIS);
        } else if (timer != null && !enabled) {
            timer.cancel();
            timer = null;
        }
    }

    @Override
    public boolean isAutoSyncEnabled() {
        return timer != null;
    }

    @Override
    public void triggerSync(final boolean silent) {
        MLog.debug("LIBRARY SYNC", "trigger sync");
        cloudManager.getLibrary(new ApiCallback<Library>() {
            @Override
            public void success(Library library) {
                // Saved before the timestamp and the broadcasts, so anything that reads
                // LibraryStorage on ACTION_LIBRARY_UPDATED gets the new data.
                libraryStorage.saveLibrary(library);
                lastSuccessSyncTime = System.currentTimeMillis();
                ActionsStream.broadcast(context, ActionsStream.ACTION_LIBRARY_UPDATED);
                ActionsStream.broadcast(context, ActionsStream.ACTION_FILTERS_UPDATED);
            }

            @Override
            public void failure(CloudApiError error) {
                CommonCloudErrorsHandler.getInstance().handle(error, silent);
                Intent intent = new Intent(ActionsStream.ACTION_LIBRARY_UPDATED);
                intent.putExtra(UserDetailsSyncManager.EXTRA_ERROR, error);
                ActionsStream.broadcast(context, intent);
            }
        });
    }
}
