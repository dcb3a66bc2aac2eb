/*
 * Counts reading activity for one book and hands a session summary to a listener when the book
 * closes. Each page open adds one device page turn and adds the page's symbol count to a
 * turned-symbols total. The previous page's symbols count as consumed only if more than 20 seconds
 * passed since it was opened. trackBookClosed applies the same test to the last page, builds the
 * session and passes it to the listener. The nested builder holds the counters and a session id
 * made from the device UUID and the creation time.
 */
package com.velrarel.tracking;

import android.content.Context;

import com.velrarel.DeviceUuidFactory;
import com.velrarel.MLog;
import com.velrarel.cloud.model.BookReadingSession;

import java.util.UUID;

public class BookReadingTracker implements IBookConsumptionTracker {

    /**
     * 20 seconds. A page counts as read only when the gap between its opening and the next page or
     * the close is strictly greater than this.
     */
    private static final int PAGE_CONSUMPTION_DURATION_MILLIS = 20 * 1000;

    final public String bookId;

    private TrackingEndListener listener;

    private BookReadingSessionBuilder sessionBuilder;

    /**
     * 0 means no page has been opened yet. lastPageSymbolCount belongs to the page opened at
     * lastPageOpenedTime.
     */
    private long lastPageOpenedTime = 0;
    private int lastPageSymbolCount = 0;

    public BookReadingTracker(Context ctx, String bookId, TrackingEndListener listener) {
        this.bookId = bookId;
        this.listener = listener;
        sessionBuilder = new BookReadingSessionBuilder(ctx, bookId);
    }

    @Override
    public void trackBookClosed() {
        // final page's symbols must be added while closing the book
        if (PAGE_CONSUMPTION_DURATION_MILLIS < System.currentTimeMillis() - lastPageOpenedTime) {
            // If no page was ever opened, the time elapsed since 0 is huge, but
            // lastPageSymbolCount is still 0, so nothing is added.
            sessionBuilder.addSymbolsConsumedCount(lastPageSymbolCount);
        }

        final BookReadingSession session = sessionBuilder.build();
        listener.onTrackingEnded(session);
    }

    @Override
    public void trackPageOpened(int pageSymbolCount) {
        // The first call seeds the time, so the check below sees almost no elapsed time and
        // credits nothing for the previous page, whose count is still zero.
        if (lastPageOpenedTime == 0) {
            lastPageOpenedTime = System.currentTimeMillis();
        }

        sessionBuilder.addDevicePageTurned();
        sessionBuilder.addPagesTurnedSymbols(pageSymbolCount);

        if (PAGE_CONSUMPTION_DURATION_MILLIS < System.currentTimeMillis() - lastPageOpenedTime) {
            // symbols are added on the pageTurned event. We consider that the
            // user has read the page, if it has stayed there longer than <PAGE_CONSUMPTION_DURATION_MILLIS>
            sessionBuilder.addSymbolsConsumedCount(lastPageSymbolCount);
        }

        // This must run after the check, which uses the previous page's time and count. For
        // example, page A (300 symbols) opens at t and page B opens at t+25s: 300 consumed symbols
        // are added, then B becomes the last page.
        lastPageOpenedTime = System.currentTimeMillis();
        lastPageSymbolCount = pageSymbolCount;
    }


    public interface TrackingEndListener {
        void onTrackingEnded(BookReadingSession session);
    }

    /**
     * Accumulates the counters for one session. build can be called at any time and gives a
     * snapshot of the current totals.
     */
    private static class BookReadingSessionBuilder {

        private final String id;
        private final String bookId;

        private int symbolsReadCount;
        private int devicePagesTurned;

        private int pagesTurnedSymbolCount;

        public BookReadingSessionBuilder(Context ctx, String bookId) {
            this.id = generateUniqueReadingSessionId(ctx);
            this.bookId = bookId;
        }

        public void addSymbolsConsumedCount(int count) {
            MLog.debug("ReadingTracker", "read " + symbolsReadCount + "+" + count + " symbols");
            symbolsReadCount += count;
        }

        public void addDevicePageTurned() {
            devicePagesTurned += 1;
            MLog.debug("ReadingTracker", "device pages turned " + devicePagesTurned);
        }

        public void addPagesTurnedSymbols(int count) {
            pagesTurnedSymbolCount += count;
            MLog.debug("ReadingTracker", "pages turned symbols " + pagesTurnedSymbolCount);
        }

        public BookReadingSession build() {
            return new BookReadingSession(id, bookId, symbolsReadCount, devicePagesTurned, pagesTurnedSymbolCount);
        }

        private String generateUniqueReadingSessionId(Context ctx) {
            UUID deviceUuid = DeviceUuidFactory.getDeviceUuid(ctx);
            long currentTime = System.currentTimeMillis();

            // The id is the literal prefix, the device UUID string and the current milliseconds
            // joined with no separator.
            return "android" + deviceUuid.toString() + currentTime;
        }
    }

}
