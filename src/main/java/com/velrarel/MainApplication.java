package com.velrarel;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.velrarel.model.BookId;
import com.velrarel.tracking.GalleLioTracker;
import com.gallelio.GalleLio;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * The start: builds the shared services, hands the reader its tracker and page events, and ties
 * the session timer and the auto syncs to the session.
 */
public class MainApplication extends Application {

    private SessionExpirationScheduler sessionExpirationScheduler;

    private final BroadcastReceiver sessionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            setSessionActive(ActionsStream.ACTION_SESSION_STARTED.equals(intent.getAction()), true);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        AppContext.init(this);
        CommonCloudErrorsHandler.init(this);
        ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(this)
                .defaultDisplayImageOptions(new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build())
                .build());

        GalleLio.init(this);
        GalleLio.get().setTracker(new GalleLioTracker(AppContext.getGATracker()));
        GalleLio.get().setReadingListener(new GalleLio.ReadingListener() {
            @Override
            public void onPageOpened(String bookId, int pageSymbolCount) {
                AppContext.getSubscriptionBookTracker(BookId.fromString(bookId).bookId).trackPageOpened(pageSymbolCount);
            }

            @Override
            public void onBookClosed(String bookId) {
                AppContext.getSubscriptionBookTracker(BookId.fromString(bookId).bookId).trackBookClosed();
            }
        });

        sessionExpirationScheduler = new SessionExpirationScheduler(this, AppContext.getSessionManager());
        AppContext.getSessionManager().setSessionExpirationScheduler(sessionExpirationScheduler);
        ActionsStream.register(this, sessionReceiver, ActionsStream.ACTION_SESSION_STARTED, ActionsStream.ACTION_SESSION_ENDED);
        AppContext.getLibrarySyncManager().setAutoSync(true);
        if (AppContext.getSessionManager().isActive()) {
            setSessionActive(true, false);
        }

        // On an update the reader intro and the corrupted-books notice are shown once.
        Integer storedVersionCode = AppContext.getAppPrefs().getAppVersionCode();
        int versionCode = Utils.getAppVersionCode(this);
        if (storedVersionCode != null && storedVersionCode < versionCode) {
            AppContext.getAppPrefs().setShowGalleLioIntro(true);
            AppContext.getMigrationPrefs().setShowDialogAboutCorruptedBooks(true);
        }
        AppContext.getAppPrefs().setAppVersionCode(versionCode);
    }

    /**
     * A session that starts gets a fresh 30-day timer (a running one resumes its time) and the user
     * details and statistics auto syncs; one that ends stops them.
     */
    private void setSessionActive(boolean active, boolean isNewSession) {
        if (active) {
            sessionExpirationScheduler.startTimer(isNewSession);
        } else {
            sessionExpirationScheduler.stopAndResetTimer();
        }
        AppContext.getUserDetailsSyncManager().setAutoSync(active);
        AppContext.getStatisticsSyncManager().setAutoSync(active);
    }
}
