package com.velrarel;

/**
 * What is needed to open a downloaded book; AppPrefs keeps the last one as Gson JSON.
 */
public class OpenBookData {
    public final String bookId;
    public final String bookTitle;
    public final String bookAuthor;
    public final String bookUrl;
    public final String absolutePath;
    public final boolean isSample;

    public OpenBookData(String bookId, String bookTitle, String bookAuthor, String bookUrl,
                        String absolutePath, boolean isSample) {
        this.bookId = bookId;
        this.bookTitle = bookTitle;
        this.bookAuthor = bookAuthor;
        this.bookUrl = bookUrl;
        this.absolutePath = absolutePath;
        this.isSample = isSample;
    }
}
