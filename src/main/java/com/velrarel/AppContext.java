/*
 * Builds and holds one shared set of app services: preference stores, library storage, the session
 * and cloud managers, the sync managers, the book file manager and the analytics tracker. init
 * creates them once, in dependency order, and the static getters then return them from the single
 * instance, so init must run before any getter or the getter throws NullPointerException. A
 * per-book reading tracker is cached and replaced when a different book is asked for; when
 * tracking ends, the session is kept only if the book is in the user's subscription. Static
 * helpers also wipe user data and delete a book sample from the cloud.
 */
package com.velrarel;

import android.content.Context;

import com.velrarel.cloud.Api;
import com.velrarel.cloud.ApiCallback;
import com.velrarel.cloud.CloudManager;
import com.velrarel.cloud.SessionManager;
import com.velrarel.cloud.model.Book;
import com.velrarel.cloud.model.BookReadingSession;
import com.velrarel.cloud.model.CloudApiError;
import com.velrarel.cloud.model.Subscription;
import com.velrarel.tracking.BookReadingTracker;
import com.velrarel.tracking.GATracker;
import com.velrarel.tracking.IBookConsumptionTracker;
import com.velrarel.tracking.IBookReadingSessionsStorage;
import com.velrarel.tracking.ITracker;
import com.velrarel.tracking.SubscriptionStatisticsStorage;
import com.velrarel.tracking.SubscriptionStatisticsSyncManager;
import com.gallelio.GalleLio;

public class AppContext {
    public static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

    private static AppContext instance;

    /**
     * Synchronized and guarded by the null check, so repeated or concurrent calls build one
     * instance and later contexts are ignored.
     */
    public static synchronized void init(Context context) {
        if (instance == null) {
            instance = new AppContext(context);
        }
    }

    private Context context;

    private SessionManager sessionManager;
    private final LibraryStorage libraryStorage;
    private final BookFilesManager bookFilesManager;
    private final SubscriptionStatisticsSyncManager subscriptionStatisticsSyncManager;
    private CloudManager cloudManager;
    private final UserBooksLibrary userBooksLibrary;
    private final LibrarySyncManager librarySyncManager;
    private final UserDetailsSyncManager userDetailsSyncManager;
    private AppPrefs appPrefs;
    private MigrationPrefs migrationPrefs;
    private UserPrefs userPrefs;
    private final GATracker gaTracker;
    private final IBookReadingSessionsStorage subscriptionSessionsStorage;
    private BookReadingTracker subscriptionBookTracker;

    /**
     * Order matters: prefs and storage come first because later objects take them, the session
     * manager must exist before the cloud manager, and the statistics storage before its sync
     * manager.
     */
    private AppContext(Context context) {
        this.context = context;
        this.appPrefs = new AppPrefs(context);
        this.migrationPrefs = new MigrationPrefs(context);
        this.userPrefs = new UserPrefs(context);
        this.libraryStorage = new LibraryStorage(context);
        this.sessionManager = new SessionManager(context);
        // The API base address is read from a system property, with a built-in default when that
        // property is not set.
        this.cloudManager = new CloudManager(context, sessionManager, new Api(System.getProperty("velrarel.api.url", "https://bookshop.example")));
        this.bookFilesManager = new BookFilesManager(context);
        this.userBooksLibrary = new UserBooksLibrary(context, libraryStorage, userPrefs, bookFilesManager);
        this.librarySyncManager = new LibrarySyncManager(context, cloudManager, libraryStorage);
        this.userDetailsSyncManager = new UserDetailsSyncManager(context, userPrefs, cloudManager);
        this.gaTracker = new GATracker(context, new AlmaTagManager(context));
        this.subscriptionSessionsStorage = new SubscriptionStatisticsStorage(context);
        this.subscriptionStatisticsSyncManager = new SubscriptionStatisticsSyncManager(subscriptionSessionsStorage, cloudManager);
    }

    public static SessionManager getSessionManager() {
        return instance.sessionManager;
    }

    public static CloudManager getCloudManager() {
        return instance.cloudManager;
    }

    public static AppPrefs getAppPrefs() {
        return instance.appPrefs;
    }

    public static MigrationPrefs getMigrationPrefs() {
        return instance.migrationPrefs;
    }

    public static UserPrefs getUserPrefs() {
        return instance.userPrefs;
    }

    public static ILibrary getUserBooksLibrary() {
        return instance.userBooksLibrary;
    }

    public static ISyncManager getLibrarySyncManager() {
        return instance.librarySyncManager;
    }

    public static ISyncManager getUserDetailsSyncManager() {
        return instance.userDetailsSyncManager;
    }

    public static ISyncManager getStatisticsSyncManager() {
        return instance.subscriptionStatisticsSyncManager;
    }

    public static IBookFilesManager getBookFilesManager() {
        return instance.bookFilesManager;
    }

    public static LibraryStorage getLibraryStorage() {
        return instance.libraryStorage;
    }

    public static ITracker getGATracker() {
        return instance.gaTracker;
    }

    /**
     * Caches one tracker at a time. For example, asking for book "42" twice returns the same
     * tracker, while then asking for "7" replaces it with a new tracker for "7", so tracking for
     * "42" no longer goes through this cache.
     */
    public static IBookConsumptionTracker getSubscriptionBookTracker(String bookId) {
        if (instance.subscriptionBookTracker == null || !instance.subscriptionBookTracker.bookId.equals(bookId)) {
            instance.subscriptionBookTracker = new BookReadingTracker(instance.context, bookId,
                    instance.subscriptionReadingSessionListener);
        }
        return instance.subscriptionBookTracker;
    }

    /**
     * This field initializer runs before the constructor body, so the listener exists when
     * trackers are made. It reads state through instance, which is set once construction finishes.
     * A session is saved only if the current subscription lists its book; getSubscription may
     * return null, and then nothing is saved. After saving, the cached tracker is dropped so the
     * next request builds a new one.
     */
    private BookReadingTracker.TrackingEndListener subscriptionReadingSessionListener = new BookReadingTracker.TrackingEndListener() {
        @Override
        public void onTrackingEnded(BookReadingSession readingSession) {
            Subscription subs = instance.userPrefs.getSubscription(instance.libraryStorage.getSubscriptions());
            if (subs != null && subs.books.contains(readingSession.bookId)) {
                instance.subscriptionSessionsStorage.saveSession(readingSession);
                instance.subscriptionBookTracker = null;
                MLog.debug("AlmaContext", "subscription book reading sessions saved");
            }
        }
    };

    /**
     * Clears user prefs, cancels downloads and deletes book files, then empties every table of the
     * app database.
     */
    public static void clearAllUserSpecificData() {
        AppContext.getUserPrefs().clear();
        AppContext.getBookFilesManager().cancelDownloadsAndDeleteAllBooks();
        GalleLio.get().getAppDb().clearAllTables();
    }

    /**
     * The book id is sent as a string. On success the user details sync manager is told the book
     * was removed; on failure the error goes to the shared cloud error handler, and local state is
     * left as it was.
     */
    public static void removeSampleFromCloud(final Book book) {
        AppContext.getCloudManager().deleteSample(String.valueOf(book.id), new ApiCallback<Void>() {
            @Override
            public void success(Void result) {
                instance.userDetailsSyncManager.onBookRemoved(book);
            }

            @Override
            public void failure(CloudApiError error) {
                CommonCloudErrorsHandler.getInstance().handle(error);
            }
        });
    }
}
