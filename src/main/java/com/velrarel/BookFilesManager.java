/*
 * Runs book downloads one at a time. Downloads are stored in the app's files directory as
 * "sample_<id>.epub" or "full_<id>.epub". A request starts a BookDownloadTask when none is active
 * and otherwise joins a FIFO queue. The shared downloadCallback clears the finished task and
 * starts the next queued book. LOCK guards both the queue and downloadTask. Each state change is
 * announced as an ACTION_BOOK_FILE_STATUS_CHANGED broadcast carrying the book id and error code.
 */
package com.velrarel;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.velrarel.cloud.model.Book;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Queue;

public class BookFilesManager implements IBookFilesManager {

	public static final String EXTRA_BOOK_ID = "com.velrarel.BookFilesManager.extra.BOOK_ID";
	public static final String EXTRA_ERROR =   "com.velrarel.BookFilesManager.extra.ERROR";
	
	/**
	 * Static, so it serialises access across all instances, including callbacks arriving on the
	 * main thread.
	 */
	private static final Object LOCK = new Object();

	private static class DownloadQueueBook {
		public final boolean isSample;
		public final Book book;
		
		public DownloadQueueBook(Book book, boolean isSample) {
			this.isSample = isSample;
			this.book = book;
		}
	}

	private Context context;
	private final File dir;
	private final Queue<DownloadQueueBook> queue = new LinkedList<DownloadQueueBook>();
	private BookDownloadTask downloadTask;
	
	private BookDownloadTask.Callback downloadCallback = new BookDownloadTask.Callback() {
		
		@Override
		public void onCompleted(Book book, int errorCode) {
			synchronized (LOCK) {
				// A cancelled task has already been announced by cancelDownload, so only completed
				// or failed downloads broadcast here.
				if (!downloadTask.isCancelled()) {
					broadcastBookStatusChanged(book, errorCode);
				}

				// Cleared before polling so that downloadBook sees no active task and starts the
				// queued book instead of re-queueing it.
				downloadTask = null;

				if (!queue.isEmpty()) {
					DownloadQueueBook queuedBook = queue.poll();
					downloadBook(queuedBook.book, queuedBook.isSample);
				}
			}
		}
	};

	public BookFilesManager(Context context) {
		this.context = context.getApplicationContext();
		
		// Files saved by older builds without an extension are renamed once here so they match
		// getFileName.
		dir = context.getFilesDir();
        addFileExtensions(dir);
	}

    private static void addFileExtensions(File directory) {
        File[] files = directory.listFiles();

        if (files == null) {
            return;
        }

        for (File file : files) {
            if (file.isFile() && shouldAddExtension(file)) {
                file.renameTo(new File(file.getPath() + ".epub"));
            }
        }
    }

    /**
     * Example: "full_12" and "sample_12" return true, while "full_12.epub" or "cover.png" return
     * false.
     */
    public static boolean shouldAddExtension(File file) {
        String fileName = file.getName();

        return !fileName.endsWith(".epub") && (fileName.startsWith("sample_") || fileName.startsWith("full_"));
    }

	@Override
	public void downloadBook(Book book, boolean isSample) {
		synchronized (LOCK) {
			// A FINISHED task can linger until its callback runs, so it is treated like no task.
			if (downloadTask == null || downloadTask.getStatus() == AsyncTask.Status.FINISHED) {
				downloadTask = new BookDownloadTask(book, dir, getFileName(book, isSample), isSample);
				downloadTask.execute(downloadCallback);
			} else {
				queue.add(new DownloadQueueBook(book, isSample));
			}
	
			// Announced for both a started and a queued book so listeners can show it as
			// downloading at once.
			broadcastBookStatusChanged(book, BookDownloadTask.NO_ERROR);
		}
	}

	@Override
	public File getBookFile(Book book, boolean isSample) {
		return new File(dir, getFileName(book, isSample));
	}

	@Override
	public void deleteBook(Book book, boolean isSample) {
		// Callers must check that the book is neither downloading nor queued and that the file
		// exists, or a RuntimeException is thrown.
		if (isDownloading(book)) {
			throw new RuntimeException("Cannot delete book that's being downloaded");
		}
		
		File bookFile = getBookFile(book, isSample);
		
		if (!bookFile.exists()) {
			throw new RuntimeException("Book file does not exist");
		}
		
		bookFile.delete();
		
		broadcastBookStatusChanged(book, BookDownloadTask.NO_ERROR);
	}

	@Override
	public void cancelDownload(Book book) {
		synchronized (LOCK) {
			if (downloadTask != null && downloadTask.book.id.equals(book.id)) {
				// false means no thread interrupt; the copy loop sees the cancel flag and stops.
				downloadTask.cancel(false);
			}
			
			// Iterates over a copy so that removing entries does not break iteration, and drops
			// every queued entry with this id, sample or full.
			for (DownloadQueueBook b : new ArrayList<DownloadQueueBook>(queue)) {
				if (b.book.id.equals(book.id)) {
					queue.remove(b);
				}
			}
	
			broadcastBookStatusChanged(book, BookDownloadTask.NO_ERROR);
		}
	}
	
	@Override
	public void cancelDownloadsAndDeleteAllBooks() {
		synchronized (LOCK) {
			queue.clear();
	
			if (downloadTask != null) {
				downloadTask.cancel(false);
			}
	
			// Every file in the app's files directory is removed, not only book files.
			File[] files = dir.listFiles();
	
			for (File file : files) {
				file.delete();
			}
		}
	}

	@Override
	public boolean isDownloading(Book book) {
		synchronized (LOCK) {
			for (DownloadQueueBook queuedBook : queue) {
				if (queuedBook.book.id.equals(book.id)) {
					return true;
				}
			}
			
			if (downloadTask != null && downloadTask.book.id.equals(book.id)) {
				// A cancelled task or one that is already finished does not count, even before its
				// callback has cleared it.
				if (!downloadTask.isCancelled() && downloadTask.getStatus() != AsyncTask.Status.FINISHED) {
					return true;
				}
			}
			
			return false;
		}
	}
	
	private String getFileName(Book book, boolean isSample) {
		return (isSample ? "sample_" : "full_") + book.id + ".epub";
	}

	private void broadcastBookStatusChanged(Book book, int errorCode) {
		log("Book status changed with error " + errorCode);
		
		Intent intent = new Intent(ActionsStream.ACTION_BOOK_FILE_STATUS_CHANGED);
		intent.putExtra(EXTRA_ERROR, errorCode);
		intent.putExtra(EXTRA_BOOK_ID, book.id);
		ActionsStream.broadcast(context, intent);
	}
	
	private void log(String message) {
		MLog.debug("BookFilesManager", message);
	}
}
