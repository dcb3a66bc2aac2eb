/*
 * Checks reading statistics for subscription books. BookReadingTracker turns timed page views into
 * a BookReadingSession, SubscriptionStatisticsStorage keeps sessions across restarts, and the
 * statistics sync uploads them and then removes them. Time moves only through ShadowSystemClock. A
 * purchased book records nothing, and an upload that fails or overlaps a newer session must leave
 * the unsent sessions stored.
 */
package com.velrarel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.gallelio.ui.activity.FolioActivity;
import com.google.gson.JsonObject;
import com.velrarel.cloud.model.BookReadingSession;
import com.velrarel.tracking.BookReadingTracker;
import com.velrarel.tracking.IBookConsumptionTracker;
import com.velrarel.tracking.SubscriptionStatisticsStorage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The tracker's clock (System.currentTimeMillis) is Robolectric's (robolectric.properties), which the tests move. */
public class StatisticsTest extends AppTest {

    /**
     * Downloads the full book, moves past the repeat-open guard and builds the reader from the
     * intent that openBook started.
     */
    private ActivityController<FolioActivity> openFull(String bookId) throws Exception {
        File file = download(bookId, false);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(3));
        Utils.openBook(new OpenBookData(bookId, "", "", "", file.getPath(), false));
        Intent reader = nextStartedActivity();
        return Robolectric.buildActivity(FolioActivity.class, reader).setup();
    }

    @Test
    public void readingASubscriptionBookIsStoredThenUploadedAndOtherBooksAreNot() throws Exception {
        signIn();
        // Both the subscription id and the library's subscription must be stored before reading
        // starts.
        waitFor(() -> AppContext.getUserPrefs().getSubscriptionId() != null && AppContext.getLibraryStorage().getSubscriptions().size() == 1);
        ActivityController<FolioActivity> reader = openFull("4");
        // Each of the two pages is shown for 25 seconds, so both count, which makes
        // devicePagesTurned 2.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(25));
        shadowOf(reader.get()).clickMenuItem(ReaderTest.NEXT);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(25));
        reader.get().finish();
        reader.pause().stop().destroy();

        List<BookReadingSession> sessions = new SubscriptionStatisticsStorage(app).getBookReadingSessions();
        assertEquals(1, sessions.size());
        assertEquals("4", sessions.get(0).bookId);
        assertEquals(2, sessions.get(0).devicePagesTurned);
        // Since every viewed page counted, the symbols read equal the symbols of the turned pages.
        assertEquals(sessions.get(0).pagesTurnedSymbolCount, sessions.get(0).symbolsReadCount);

        AppContext.getStatisticsSyncManager().triggerSync(true);
        // The server records the upload, and the storage is emptied once the upload succeeds.
        waitFor(() -> server.readingSessions().size() == 1);
        JsonObject uploaded = server.readingSessions().get(0).getAsJsonObject();
        assertEquals(sessions.get(0).symbolsReadCount, uploaded.get("symbolsReadCount").getAsInt());
        waitFor(() -> new SubscriptionStatisticsStorage(app).getBookReadingSessions().isEmpty());

        // Book 1 is a purchase, so reading it must store no session.
        ActivityController<FolioActivity> purchased = openFull("1");
        purchased.get().finish();
        purchased.pause().stop().destroy();
        assertTrue(new SubscriptionStatisticsStorage(app).getBookReadingSessions().isEmpty());
    }

    @Test
    public void aSessionEndedWhileAnUploadRunsStaysForTheNextUpload() throws Exception {
        signIn();
        waitFor(() -> AppContext.getUserPrefs().getSubscriptionId() != null && AppContext.getLibraryStorage().getSubscriptions().size() == 1);
        // With auto sync off, only explicit triggers upload, which keeps the timing under the
        // test's control.
        AppContext.getStatisticsSyncManager().setAutoSync(false);
        readSubscriptionBook(100);
        AppContext.getStatisticsSyncManager().triggerSync(true);
        // The 200-symbol session ends while the 100-symbol one is uploading. Only the uploaded
        // session may be removed, so the server gets one session and the 200 one stays stored.
        readSubscriptionBook(200);
        waitFor(() -> new SubscriptionStatisticsStorage(app).getBookReadingSessions().size() == 1);
        assertEquals(1, server.readingSessions().size());
        assertEquals(200, new SubscriptionStatisticsStorage(app).getBookReadingSessions().get(0).symbolsReadCount);
    }

    /**
     * Shows one page for 21 seconds, over the twenty-second minimum, then closes the book, so each
     * call ends one session with its symbols counted.
     */
    private static void readSubscriptionBook(int symbols) {
        IBookConsumptionTracker tracker = AppContext.getSubscriptionBookTracker("4");
        tracker.trackPageOpened(symbols);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(21));
        tracker.trackBookClosed();
    }

    @Test
    public void aPageCountsAfterMoreThanTwentySecondsAndTheLastOneOnClose() {
        List<BookReadingSession> ended = new ArrayList<>();
        BookReadingTracker tracker = new BookReadingTracker(app, "7", ended::add);
        tracker.trackPageOpened(100);
        // Exactly 20 seconds is not more than twenty, so the 100-symbol page is turned but not
        // read.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(20));
        tracker.trackPageOpened(200);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(21));
        tracker.trackPageOpened(400);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(21));
        tracker.trackBookClosed();
        // Read: 200 + 400 = 600, where the last page counts on close. Turned: 100 + 200 + 400 =
        // 700 across 3 pages.
        assertEquals(600, ended.get(0).symbolsReadCount);
        assertEquals(700, ended.get(0).pagesTurnedSymbolCount);
        assertEquals(3, ended.get(0).devicePagesTurned);
    }

    @Test
    public void storedSessionsSurviveARestartAndTheSyncSkipsEmptyOrBusyStorage() throws Exception {
        signIn();
        // Saves a session directly, with no reader involved, as data for the upload.
        new SubscriptionStatisticsStorage(app).saveSession(new BookReadingSession("a", "2", 10, 1, 10));
        restartApp();
        assertEquals(1, new SubscriptionStatisticsStorage(app).getBookReadingSessions().size());
        signIn();
        AppContext.getStatisticsSyncManager().setAutoSync(false);

        AppContext.getStatisticsSyncManager().triggerSync(true);
        // Two triggers in a row must still produce one upload, as the server count below shows.
        AppContext.getStatisticsSyncManager().triggerSync(true);
        waitFor(() -> new SubscriptionStatisticsStorage(app).getBookReadingSessions().isEmpty());
        // The storage is empty now, so this trigger must send nothing.
        AppContext.getStatisticsSyncManager().triggerSync(true);
        Thread.sleep(300); // time for a request, had one been sent, and its callback
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, server.readingSessions().size());

        // With the server down the upload fails, and the stored session must stay.
        server.stop();
        SubscriptionStatisticsStorage storage = new SubscriptionStatisticsStorage(app);
        storage.saveSession(new BookReadingSession("b", "2", 5, 1, 5));
        restartApp();
        AppContext.getStatisticsSyncManager().triggerSync(true);
        Thread.sleep(300); // time for a request, had one been sent, and its callback
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("a failed upload keeps the sessions", 1, new SubscriptionStatisticsStorage(app).getBookReadingSessions().size());
    }
}
