/*
 * Keeps the stored user book details in step with the cloud, either on demand or from a background
 * timer. Each sync asks CloudManager for the details. On success it stores them in UserPrefs and
 * records the time; on failure it hands the error to the common handler. In both cases it runs
 * DeleteUnavailableBooksTask and only afterwards broadcasts ACTION_USER_DETAILS_UPDATED, carrying
 * the error when there is one.
 */
package com.velrarel;

import android.content.Context;
import android.content.Intent;

import com.velrarel.cloud.ApiCallback;
import com.velrarel.cloud.CloudManager;
import com.velrarel.cloud.model.Book;
import com.velrarel.cloud.model.CloudApiError;
import com.velrarel.cloud.model.UserBooksDetails;

import java.util.Timer;
import java.util.TimerTask;

public class UserDetailsSyncManager implements ISyncManager, LibraryDelegate {

    /** String extra for broadcasted actions with error state. */
    public static final String EXTRA_ERROR = "EXTRA_ERROR";

    /** Sync user details every 15 minutes. */
    private static final int SYNC_INTERVAL_MILLIS = 15 * 60 * 1000;

    /**
     * Wall-clock time of the last successful sync; it stays 0 until one succeeds, so the first
     * timer tick always syncs.
     */
    private long lastSuccessSyncTime = 0;

    private Context context;

    private UserPrefs userPrefs;

    private CloudManager cloudManager;

    private Timer timer;

    private TimerTask syncMyBooksTask;

    public UserDetailsSyncManager(Context context, UserPrefs userPrefs, CloudManager cloudManager) {
        this.context = context;
        this.userPrefs = userPrefs;
        this.cloudManager = cloudManager;
    }

    @Override
    public void setAutoSync(boolean enabled) {
        log("Auto sync enabled: " + enabled);

        // Enabling when already enabled, or disabling when already disabled, does nothing. Whether
        // the timer exists is the enabled state that isAutoSyncEnabled reports.
        if (timer == null && enabled) {
            timer = new Timer();
            syncMyBooksTask = new TimerTask() {
                @Override
                public void run() {
                    // sync only if more than 15min passed after previous "successful" sync.
                    if (System.currentTimeMillis() - lastSuccessSyncTime > SYNC_INTERVAL_MILLIS) {
                        triggerSync(true);
                    }
                }
            };
            // Fixed-delay schedule with no initial delay: enabling runs a check at once, then
            // every 15 minutes.
            timer.schedule(syncMyBooksTask, 0, SYNC_INTERVAL_MILLIS);
        } else if (timer != null && !enabled) {
            try {
                syncMyBooksTask.cancel();
                timer.cancel();
                timer.purge();
            } finally {
                // Cleared in finally so auto sync counts as off even if cancelling throws. A later
                // enable then builds a new Timer, since a cancelled Timer cannot be reused.
                timer = null;
                syncMyBooksTask = null;
            }
        }
    }

    @Override
    public boolean isAutoSyncEnabled() {
        return timer != null;
    }

    @Override
    public void triggerSync(boolean silent) {
        log("trigger sync");
        syncUserDetails(silent);
    }

    private void syncUserDetails(final boolean silent) {
        cloudManager.getUserBooksDetails(new ApiCallback<UserBooksDetails>() {
            @Override
            public void success(final UserBooksDetails details) {
                userPrefs.setUserBooksDetails(details);
                lastSuccessSyncTime = System.currentTimeMillis();

                // notify UI about changes.
                new DeleteUnavailableBooksTask() {
                    @Override
                    protected void onPostExecute(Void aVoid) {
                        super.onPostExecute(aVoid);
                        broadcast(ActionsStream.ACTION_USER_DETAILS_UPDATED, null);
                    }
                }.execute();
            }

            @Override
            public void failure(final CloudApiError error) {
                CommonCloudErrorsHandler.getInstance().handle(error, silent);
                // notify UI about errors.
                new DeleteUnavailableBooksTask() {
                    @Override
                    protected void onPostExecute(Void aVoid) {
                        super.onPostExecute(aVoid);
                        broadcast(ActionsStream.ACTION_USER_DETAILS_UPDATED, error);
                    }
                }.execute();
            }
        });
    }

    @Override
    public void onBookRemoved(Book book) {
        // Not silent, so errors from this sync reach the handler with silent set to false.
        triggerSync(false);
    }

    private void broadcast(String action, CloudApiError error) {
        Intent intent = new Intent(action);
        // A null error means success; receivers find the error, if any, under EXTRA_ERROR.
        if (error != null) {
            log(action + " error: " + error.code);
            intent.putExtra(EXTRA_ERROR, error);
        }
        ActionsStream.broadcast(context, intent);
    }

    private void log(String msg) {
        MLog.debug("USER BOOKS SYNC", msg);
    }
}
