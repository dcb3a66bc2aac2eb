/*
 * Downloads one full book or sample file on an AsyncTask background thread, using the cloud
 * manager's Retrofit response. It streams the body into a temporary "temp_<id>" file in the target
 * directory and then swaps that file in for the destination file. Failures are recorded as an
 * error code rather than thrown. The code is delivered on the main thread through onPostExecute or
 * onCancelled to the callback passed to execute(Callback), and a plain execute() runs without
 * reporting.
 */
package com.velrarel;

import android.os.AsyncTask;

import com.velrarel.cloud.model.Book;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class BookDownloadTask extends AsyncTask<Void, Void, Void> {

	public interface Callback {
		void onCompleted(Book book, int errorCode);
	}

	/**
	 * Values passed to Callback.onCompleted; only NO_ERROR means the file was written.
	 */
	public static final int NO_ERROR =                  0;
	public static final int ERROR_FAILED_TO_DOWNLOAD =  1;
	public static final int ERROR_IO_EXCEPTION =        2;
	public static final int ERROR_UNEXPECTED =          3;

	public final Book book;
	public final boolean isSample;
	private final File bookFile;
	private final File dir;
    /**
     * Written on the background thread and read in onPostExecute or onCancelled after
     * doInBackground has returned.
     */
    private int errorCode;
	private Callback callback;
	
	public BookDownloadTask(Book book, File dir, String fileName, boolean isSample) {
		this.book = book;
		this.bookFile = new File(dir, fileName);
		this.dir = dir;
		this.isSample = isSample;
		errorCode = NO_ERROR;
		callback = null;
	}
	
	public void execute(Callback callback) {
		this.callback = callback;
		execute();
	}
	
	@Override
	protected Void doInBackground(Void... params) {
        MLog.debug("ASYNC_TASK", getClass().getSimpleName() + " doInBackground");

		File tempFile = new File(dir, "temp_" + book.id);
		InputStream is = null;
		FileOutputStream fos = null;
		
		try {
			Response response;
			try {
				if (isSample) {
					response = AppContext.getCloudManager().getSampleFile(book.id);
				} else {
					response = AppContext.getCloudManager().getBookFile(book.id);
				}
			} catch (RetrofitError e) {
				errorCode = ERROR_FAILED_TO_DOWNLOAD;
				return null;
			}
			// Any non-200 status, such as a redirect or a 404 that does not throw, counts as a
			// failed download and no file is touched.
			if (response.getStatus() != 200) {
				errorCode = ERROR_FAILED_TO_DOWNLOAD;
				return null;
			}
			tempFile.delete();
	
			is = response.getBody().in();
			fos = new FileOutputStream(tempFile);
	
			byte [] buffer = new byte[4096];
			int len;
	
			// The cancel flag is checked between 4096-byte chunks, so cancel(false) stops the copy
			// at the next chunk rather than at once.
			while ((len = is.read(buffer)) != -1 && !this.isCancelled()) {
			    fos.write(buffer, 0, len); 
			}
			
			// The old file is removed first so that renameTo can move the temporary file into its
			// place.
			bookFile.delete();
			tempFile.renameTo(bookFile);

		} catch (IOException e) {
			errorCode = ERROR_IO_EXCEPTION;
			e.printStackTrace();
		} catch (Exception e) {
			errorCode = ERROR_UNEXPECTED;
			e.printStackTrace();
		} finally {
			// After a successful rename the temp file no longer exists, so this only removes a
			// partial download left behind by an error.
			tempFile.delete();
			try {
				if (is != null) is.close();
				if (fos != null) fos.close();
			} catch (IOException e) {}
		}

		return null;
	}
	
	@Override
	protected void onCancelled(Void result) {
		super.onCancelled(result);
		
		// A cancelled copy may already have been renamed into place, so the destination is removed
		// to leave no truncated book.
		bookFile.delete();
		
		if (callback != null) {
			callback.onCompleted(book, errorCode);
		}
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		
		if (callback != null) {
			callback.onCompleted(book, errorCode);
		}
	}
}
