/*
 * Deletes downloaded files that no longer fit the user's access, off the main thread. For each
 * library book that the user has bought or that is in the current subscription, the sample file is
 * removed because the full book is available. For every other book, the full file is removed.
 * Files are removed through Utils.deleteBook only when they exist.
 */
package com.velrarel;

import android.os.AsyncTask;

import com.velrarel.cloud.model.Book;
import com.velrarel.cloud.model.Subscription;

import java.io.File;
import java.util.List;

public class DeleteUnavailableBooksTask extends AsyncTask<Void, Void, Void> {

	@Override
	protected Void doInBackground(Void... params) {
        MLog.debug("ASYNC_TASK", getClass().getSimpleName() + " doInBackground");
		
		List<String> purchasedBooks = AppContext.getUserPrefs().getPurchasedBooks();
		// May be null when the user has no subscription, in which case only purchases count.
		Subscription subscription = AppContext.getUserPrefs().getSubscription(AppContext.getLibraryStorage().getSubscriptions());
		
		for (Book book : AppContext.getLibraryStorage().getBooksList()) {
			
			if (purchasedBooks.contains(book.id)) {
				File file = AppContext.getBookFilesManager().getBookFile(book, true);
				
				if (file.exists()) {
					Utils.deleteBook(book, true);
				}
				
				continue;
			}
			
			if (subscription != null && subscription.books.contains(book.id)) {
				File file = AppContext.getBookFilesManager().getBookFile(book, true);
				
				if (file.exists()) {
					Utils.deleteBook(book, true);
				}
				
				continue;
			}
			
			File file = AppContext.getBookFilesManager().getBookFile(book, false);
			
			if (file.exists()) {
				Utils.deleteBook(book, false);
			}
		}
		
		return null;
	}

}
