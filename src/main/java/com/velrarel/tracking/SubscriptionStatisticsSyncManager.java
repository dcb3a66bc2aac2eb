/*
 * Uploads stored reading sessions to the cloud and, on success, removes the uploaded ones from
 * storage. setAutoSync starts or stops a Timer that fires at once and then every ten minutes,
 * calling triggerSync only if more than ten minutes have passed since the last successful upload.
 * triggerSync skips the upload while another one is running or when storage is empty; otherwise it
 * sends a snapshot of the stored sessions through CloudManager. The isInProgress flag and
 * lastSuccessSyncTime are read and written by the timer thread, by direct callers and by the
 * callback.
 */
package com.velrarel.tracking;

import com.velrarel.ISyncManager;
import com.velrarel.MLog;
import com.velrarel.cloud.ApiCallback;
import com.velrarel.cloud.CloudManager;
import com.velrarel.cloud.model.BookReadingSession;
import com.velrarel.cloud.model.CloudApiError;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Syncs stored book reading statistics for subscription users
 */
public class SubscriptionStatisticsSyncManager implements ISyncManager {

    private static final int SYNC_INTERVAL_MILLIS = 10 * 60 * 1000; // 10 min

    private TimerTask syncStatisticsTask;
    private Timer timer;
    /**
     * This is 0 until the first success, so the first timer run always passes the ten-minute
     * check.
     */
    private long lastSuccessSyncTime;
    private CloudManager cloudManager;
    private IBookReadingSessionsStorage subscriptionStatisticsStorage;
    private boolean isInProgress;

    public SubscriptionStatisticsSyncManager(IBookReadingSessionsStorage storage, CloudManager cloudManager) {
        lastSuccessSyncTime = 0;
        isInProgress = false;
        this.cloudManager = cloudManager;
        this.subscriptionStatisticsStorage = storage;
    }

    @Override
    public void setAutoSync(boolean autoSync) {

        log("Auto sync enabled: " + autoSync);

        // Enabling when a timer already exists, or disabling when none exists, does nothing.
        if (timer == null && autoSync) {
            timer = new Timer();

            syncStatisticsTask = new TimerTask() {
                @Override
                public void run() {
                    if (System.currentTimeMillis() - lastSuccessSyncTime > SYNC_INTERVAL_MILLIS) {
                        triggerSync(true);
                    }
                }
            };

            // The success time lands slightly after the run that started the upload, so the run
            // ten minutes later can see a gap just under the interval and skip. For example, a
            // success at 0:00.5 and a run at 10:00 give a gap of 9:59.5.
            timer.schedule(syncStatisticsTask, 0, SYNC_INTERVAL_MILLIS);
        } else if (timer != null && !autoSync) {
            // Cancelling stops future runs only; an upload already sent still finishes through its
            // callback.
            syncStatisticsTask.cancel();
            timer.cancel();
            timer.purge();
            timer = null;
            syncStatisticsTask = null;
        }
    }

    @Override
    public void triggerSync(boolean silent) {
        if (isInProgress) {
            log("already in progress");
            return;
        }

        // Storage is read here only to test for emptiness; the upload takes its own snapshot
        // afterwards.
        if (subscriptionStatisticsStorage.getBookReadingSessions().isEmpty()) {
            log("nothing to sync");
            return;
        }

        saveReadingSessionToBackend();
        log("trigger sync");
    }

    private void saveReadingSessionToBackend() {
        // The flag is set before the request so that a second triggerSync during the upload
        // returns early. Both callbacks reset it.
        isInProgress = true;
        // This copy is exactly what the server receives and what success later subtracts from
        // storage.
        final List<BookReadingSession> uploaded = subscriptionStatisticsStorage.getBookReadingSessions();
        cloudManager.saveReadingSession(uploaded, new ApiCallback<Void>() {
            @Override
            public void success(Void aVoid) {
                // Uploaded sessions are removed only on success; after a failure they stay for the
                // next attempt. Sessions saved while the upload ran are kept for the next one.
                List<BookReadingSession> notUploaded = subscriptionStatisticsStorage.getBookReadingSessions();
                // removeAll matches entries through BookReadingSession.equals, which decides which
                // sessions count as uploaded.
                notUploaded.removeAll(uploaded);
                // Storage is cleared and the remaining sessions are saved back one at a time, and
                // each save rewrites the whole stored array.
                subscriptionStatisticsStorage.clear();
                for (BookReadingSession session : notUploaded) {
                    subscriptionStatisticsStorage.saveSession(session);
                }
                // Only a success updates this time, so after a failure the next timer run tries
                // again.
                lastSuccessSyncTime = System.currentTimeMillis();
                isInProgress = false;
            }

            @Override
            public void failure(CloudApiError error) {
                isInProgress = false;
                log("Failed to sync");
            }
        });
    }

    @Override
    public boolean isAutoSyncEnabled() {
        return timer != null;
    }

    private void log(String message) {
        MLog.debug("SUBS_STATISTICS_SYNC", message);
    }
}
