/*
 * Contract for downloading, locating, cancelling and deleting per-book full and sample files.
 */
package com.velrarel;

import com.velrarel.cloud.model.Book;

import java.io.File;

public interface IBookFilesManager {
	
	void downloadBook(Book book, boolean isSample);
	File getBookFile(Book book, boolean isSample);
	void deleteBook(Book book, boolean isSample);
	void cancelDownload(Book book);
	void cancelDownloadsAndDeleteAllBooks();
	boolean isDownloading(Book book);
}
