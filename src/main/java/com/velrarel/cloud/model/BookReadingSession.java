/*
 * Records counters for one reading session of the book named by bookId; every field is final and
 * set once by the constructor, with no range checks on the counts.
 */
package com.velrarel.cloud.model;

public class BookReadingSession {
  public final String id;
  public final String bookId;
  public final int symbolsReadCount;
  public final int devicePagesTurned;
  public final int pagesTurnedSymbolCount;

  public BookReadingSession(String id, String bookId, int symbolsReadCount, int devicePagesTurned,
                            int pagesTurnedSymbolCount) {
    this.id = id;
    this.bookId = bookId;
    this.symbolsReadCount = symbolsReadCount;
    this.devicePagesTurned = devicePagesTurned;
    this.pagesTurnedSymbolCount = pagesTurnedSymbolCount;
  }
}
