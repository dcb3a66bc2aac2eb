/*
 * Contract for reporting page opens with their symbol counts and the closing of a book.
 */
package com.velrarel.tracking;

public interface IBookConsumptionTracker {

    void trackBookClosed();

    void trackPageOpened(int pageSymbolCount);

}
