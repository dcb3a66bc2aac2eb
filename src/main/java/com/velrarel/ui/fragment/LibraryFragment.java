/*
 * Hosts the library screen: a three-tab bar whose selection swaps a child fragment into the
 * container, a pull-to-refresh that starts library and user-details syncs, and the book click
 * callbacks. The selected tab is stored with appPrefs.setLastTab, and that stored value then
 * decides which tab is preselected, which child fragment is shown and which screen is tracked. A
 * broadcast receiver, registered only between onStart and onStop, stops the refresh spinner when
 * either update action arrives. Long clicks open a dialog activity for a result, with the book as
 * JSON in the intent. onActivityResult rebuilds the book and deletes its local file, its cloud
 * sample or both, depending on the request code.
 */
package com.velrarel.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener;

import com.velrarel.ActionsStream;
import com.velrarel.AppContext;
import com.velrarel.AppPrefs;
import com.velrarel.IBookFilesManager;
import com.velrarel.ILibrary;
import com.velrarel.OpenBookData;
import com.velrarel.R;
import com.velrarel.Utils;
import com.velrarel.cloud.model.Book;
import com.velrarel.cloud.model.Subscription;
import com.velrarel.ui.BookClickListener;
import com.velrarel.ui.activity.AlertDialogActivity;
import com.velrarel.ui.activity.BaseActivity;
import com.velrarel.ui.activity.BlockBooksActivity;
import com.velrarel.ui.activity.BookActivity;
import com.velrarel.ui.activity.BooksActivity;
import com.velrarel.ui.activity.LoginActivity;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayout.OnTabSelectedListener;
import com.google.android.material.tabs.TabLayout.Tab;
import com.google.gson.Gson;

import java.io.File;
import java.util.List;

public class LibraryFragment extends Fragment implements OnRefreshListener, BookClickListener {

	public static final String TAG = "com.velrarel.ui.fragment.LibraryFragment.TAG";

	/**
	 * Shares the onActivityResult switch with the three dialog codes below, so it must stay
	 * distinct from 1, 2 and 3.
	 */
	private static final int REQ_LOGIN = 4;
	/**
	 * Extra key for the Gson JSON of a book; the result handler reads the book back from the
	 * result data under this same key.
	 */
	private static final String EXTRA_BOOK = "EXTRA_BOOK";
	
	private static final int DARC_CONFIRM_DELETE_BOOK_FROM_CLOUD = 1;
	private static final int DARC_CONFIRM_DELETE_BOOK_FROM_DEVICE = 2;
	private static final int DARC_CONFIRM_DELETE_BOOK_FROM_CLOUD_AND_DEVICE = 3;

	private TabLayout tabs;
	private SwipeRefreshLayout swipeRefresh;

	private IBookFilesManager bookFilesManager = AppContext.getBookFilesManager();
	private AppPrefs appPrefs = AppContext.getAppPrefs();

	/**
	 * Saves the tab before showing it because trackTab, called at the end of showTabFrag, reads
	 * the stored last tab rather than the position.
	 */
	private OnTabSelectedListener onTabSelectedListener = new OnTabSelectedListener() {

		@Override
		public void onTabUnselected(Tab tab) {}

		@Override
		public void onTabSelected(Tab tab) {
			switch (tab.getPosition()) {
				case AppPrefs.TAB_MY_BOOKS: {
					// Without a session the tab is not saved and login is launched instead;
					// onActivityResult then moves the selection to the right tab.
					if(AppContext.getSessionManager().isActive()) {
						appPrefs.setLastTab(AppPrefs.TAB_MY_BOOKS);
						showTabFrag(AppPrefs.TAB_MY_BOOKS);
					} else {
						Intent intent = new Intent(getActivity(), LoginActivity.class);
						startActivityForResult(intent, REQ_LOGIN);
					}
					break;
				}
				case AppPrefs.TAB_SUBSCRIBED_BOOKS: {
					appPrefs.setLastTab(AppPrefs.TAB_SUBSCRIBED_BOOKS);
					showTabFrag(AppPrefs.TAB_SUBSCRIBED_BOOKS);
					break;
				}
				case AppPrefs.TAB_DOWNLOADED_BOOKS: {
					appPrefs.setLastTab(AppPrefs.TAB_DOWNLOADED_BOOKS);
					showTabFrag(AppPrefs.TAB_DOWNLOADED_BOOKS);
					break;
				}
				default:
					// setUpTabs adds exactly three tabs at positions 0 to 2, so a position
					// matching no TAB_ constant throws here.
					throw new IllegalArgumentException("Tab at position " + tab.getPosition() + " not handled");
			}
		}

		@Override
		public void onTabReselected(Tab tab) {}
	};
	/**
	 * Either action ends the spinner started by a swipe; swipeRefresh is set in onCreateView,
	 * before onStart registers this receiver.
	 */
	private BroadcastReceiver eventsReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			switch (intent.getAction()) {
				case ActionsStream.ACTION_USER_DETAILS_UPDATED: {
					swipeRefresh.setRefreshing(false);
					break;
				}
				case ActionsStream.ACTION_LIBRARY_UPDATED: {
					swipeRefresh.setRefreshing(false);
					break;
				}
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Needed for onCreateOptionsMenu to be called and inflate menu_library_fragment.
		setHasOptionsMenu(true);
		// Counted only on first creation so recreation does not track again.
		if(savedInstanceState == null) {
			int sampleCount = AppContext.getUserPrefs().getSampleBooks().size();
			int purchasedBookCount = AppContext.getUserPrefs().getPurchasedBooks().size();
			AppContext.getGATracker().trackScreen(getContext(), "/library", sampleCount, purchasedBookCount);
			// The same counts sent to trackScreen are also sent as long event values.
			AppContext.getGATracker().trackEvent(getContext(), "Library", "Books count", null, (long)purchasedBookCount);
			AppContext.getGATracker().trackEvent(getContext(), "Library", "Samples count", null, (long)sampleCount);
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.menu_library_fragment, menu);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request codes not listed here are ignored.
		switch (requestCode) {
			case REQ_LOGIN: {
				if(AppContext.getSessionManager().isActive()) {
					// My Books was already selected when login began, so select() only counts as a
					// reselect, and onTabReselected does nothing; the explicit onTabSelected call
					// shows and stores the tab, and onRefresh syncs for the new session.
					Tab tab = tabs.getTabAt(AppPrefs.TAB_MY_BOOKS);
					tab.select();
					onTabSelectedListener.onTabSelected(tab);
					onRefresh();
				} else {
					// A failed or cancelled login moves the selection back to the stored tab,
					// which runs the listener for that tab.
					tabs.getTabAt(appPrefs.getLastTab()).select();
				}
				break;
			}
			case DARC_CONFIRM_DELETE_BOOK_FROM_CLOUD: {
				// Only the positive button deletes; any other result leaves the book untouched.
				if(resultCode == AlertDialogActivity.RESULT_POSITIVE_BUTTON_CLICKED) {
					Book book = new Gson().fromJson(data.getStringExtra(EXTRA_BOOK), Book.class);
					AppContext.removeSampleFromCloud(book);
					AppContext.getGATracker().trackEvent(getContext(), "Library", "Delete Book", null, null);
				}
				break;
			}
			case DARC_CONFIRM_DELETE_BOOK_FROM_DEVICE: {
				if(resultCode == AlertDialogActivity.RESULT_POSITIVE_BUTTON_CLICKED) {
					Book book = new Gson().fromJson(data.getStringExtra(EXTRA_BOOK), Book.class);
					// The full copy is checked before the sample, so only one file is deleted per
					// confirmation; a book with both files loses only its full copy.
					if(AppContext.getBookFilesManager().getBookFile(book, false).exists()) {
						Utils.deleteBook(book, false);
					} else if(AppContext.getBookFilesManager().getBookFile(book, true).exists()) {
						Utils.deleteBook(book, true);
					}
					AppContext.getGATracker().trackEvent(getContext(), "Library", "Delete Book", null, null);
				}
				break;
			}
			case DARC_CONFIRM_DELETE_BOOK_FROM_CLOUD_AND_DEVICE: {
				// The item dialog reports a choice through EXTRA_CLICKED_ITEM_POSITION; with no
				// such extra nothing is deleted.
				if(data.hasExtra(AlertDialogActivity.EXTRA_CLICKED_ITEM_POSITION)) {
					int clickedPos = data.getIntExtra(AlertDialogActivity.EXTRA_CLICKED_ITEM_POSITION, 0);
					Book book = new Gson().fromJson(data.getStringExtra(EXTRA_BOOK), Book.class);
					// Positions follow the item order set in onBookLongClick: 1 deletes the local
					// file and also removes the cloud sample, while 0 or any other value deletes
					// only the local file.
					switch (clickedPos) {
						default: {
							if(AppContext.getBookFilesManager().getBookFile(book, false).exists()) {
								Utils.deleteBook(book, false);
							} else if(AppContext.getBookFilesManager().getBookFile(book, true).exists()) {
								Utils.deleteBook(book, true);
							}
							AppContext.getGATracker().trackEvent(getContext(), "Library", "Delete Book", null, null);
							break;
						}
						case 1: {
							if(AppContext.getBookFilesManager().getBookFile(book, false).exists()) {
								Utils.deleteBook(book, false);
							} else if(AppContext.getBookFilesManager().getBookFile(book, true).exists()) {
								Utils.deleteBook(book, true);
							}
							AppContext.removeSampleFromCloud(book);
							AppContext.getGATracker().trackEvent(getContext(), "Library", "Delete Book", null, null);
							break;
						}
					}
				}
				break;
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_library, container, false);
		tabs = (TabLayout) view.findViewById(R.id.tabs);
		// setUpTabs preselects the stored tab before the listener is attached, so no child
		// fragment is shown yet; onViewCreated does that.
		setUpTabs(inflater);
		swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh);
		swipeRefresh.setColorSchemeResources(R.color.accent);
		swipeRefresh.setOnRefreshListener(this);
		((BaseActivity) getActivity()).getSupportActionBar().setElevation(0.0f);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// On recreation the child fragment manager restores the previous child, so no new replace
		// is committed.
		if(savedInstanceState == null) {
			showTabFrag(appPrefs.getLastTab());
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// Pairs with the unregister in onStop, so the spinner is only updated while the fragment
		// is started.
		ActionsStream.register(getContext(), eventsReceiver, ActionsStream.ACTION_USER_DETAILS_UPDATED,
			ActionsStream.ACTION_LIBRARY_UPDATED);
	}

	@Override
	public void onStop() {
		super.onStop();
		ActionsStream.unregister(getContext(), eventsReceiver);
	}

	@Override
	public void onRefresh() {
		// The library sync always runs; the user-details sync runs only with an active session.
		AppContext.getLibrarySyncManager().triggerSync(true);
		if(AppContext.getSessionManager().isActive()) {
			AppContext.getUserDetailsSyncManager().triggerSync(false);
		}
	}

	private void setUpTabs(LayoutInflater inflater) {
		// The loop index doubles as the tab position, and each label is picked by the TAB_
		// constant equal to that index.
		for(int index = 0; index < 3; index++) {
			TextView tabLabel = (TextView) inflater.inflate(R.layout.layout_tab, null);
			switch(index) {
				case AppPrefs.TAB_MY_BOOKS:
					tabLabel.setText(R.string.my_books);
					break;
				case AppPrefs.TAB_SUBSCRIBED_BOOKS:
					tabLabel.setText(R.string.subscription_books);
					break;
				case AppPrefs.TAB_DOWNLOADED_BOOKS:
					tabLabel.setText(R.string.downloaded_books);
					break;
			}
			Tab tab = tabs.newTab();
			tab.setCustomView(tabLabel);
			tabs.addTab(tab);
		}
		// The listener is attached only after this, so this selection neither swaps fragments nor
		// tracks a screen.
		switch(appPrefs.getLastTab()) {
			case AppPrefs.TAB_MY_BOOKS: {
				tabs.getTabAt(AppPrefs.TAB_MY_BOOKS).select();
				break;
			}
			case AppPrefs.TAB_SUBSCRIBED_BOOKS: {
				tabs.getTabAt(AppPrefs.TAB_SUBSCRIBED_BOOKS).select();
				break;
			}
			case AppPrefs.TAB_DOWNLOADED_BOOKS: {
				tabs.getTabAt(AppPrefs.TAB_DOWNLOADED_BOOKS).select();
				break;
			}
		}
		tabs.setOnTabSelectedListener(onTabSelectedListener);
	}

	/**
	 * Builds a fresh child on each call and replaces the container; commitAllowingStateLoss lets
	 * this run even after state is saved, as when it is reached from onActivityResult.
	 */
	private void showTabFrag(int position) {
		Fragment frag = null;
		switch(position) {
			case AppPrefs.TAB_MY_BOOKS: {
				// My Books and Downloaded differ only in the empty-list text and in the library
				// group they show.
				frag = BooksFragment.newInstance(getString(R.string.no_books), true, false, false, ILibrary.COUNT_ALL,
					BooksFragment.LAYOUT_TYPE_SWITCHABLE, ILibrary.GROUP_USER_BOOKS);
				break;
			}
			case AppPrefs.TAB_SUBSCRIBED_BOOKS: {
				frag = SubscriptionBooksFragment.newInstance();
				break;
			}
			case AppPrefs.TAB_DOWNLOADED_BOOKS: {
				frag = BooksFragment.newInstance(getString(R.string.no_downloaded_books), true, false,
					false, ILibrary.COUNT_ALL, BooksFragment.LAYOUT_TYPE_SWITCHABLE, ILibrary.GROUP_ON_DEVICE);
				break;
			}
			default: {
				throw new IllegalArgumentException("Tab " + position + " not handled");
			}
		}
		getChildFragmentManager().beginTransaction().replace(R.id.container, frag).commitAllowingStateLoss();
		trackTab();
	}
	
	private void trackTab() {
		// Reads the stored tab, not the shown one, so callers must call setLastTab before
		// showTabFrag for the two to agree.
		switch (appPrefs.getLastTab()) {
			case AppPrefs.TAB_MY_BOOKS: {
				AppContext.getGATracker().trackScreen(getContext(), "/library/my_books");
				break;
			}
			case AppPrefs.TAB_SUBSCRIBED_BOOKS: {
				AppContext.getGATracker().trackScreen(getContext(), "/library/subscriptions");
				break;
			}
			case AppPrefs.TAB_DOWNLOADED_BOOKS: {
				AppContext.getGATracker().trackScreen(getContext(), "/library/device");
				break;
			}
		}
	}

	@Override
	public void onMoreClick(String groupId) {
		Intent intent = new Intent(getContext(), BlockBooksActivity.class);
		// The group id is wrapped in a one-element array under the BooksActivity extra key.
		intent.putExtra(BooksActivity.EXTRA_GROUP_IDS, new String[] { groupId });
		startActivity(intent);
	}

	@Override
	public void onBookClick(Book book) {
		// Checked in order: a running download is cancelled; an existing full file opens; an owned
		// book downloads in full; otherwise the sample opens if present, or else is downloaded.
		Subscription subs = AppContext.getUserPrefs().getSubscription(AppContext.getLibraryStorage().getSubscriptions());
		List<String> libBooksIds = AppContext.getUserPrefs().getPurchasedBooks();
		if(AppContext.getBookFilesManager().isDownloading(book)) {
			bookFilesManager.cancelDownload(book);
		} else {
			File userBookFile = AppContext.getBookFilesManager().getBookFile(book, false);
			if(userBookFile.exists()) {
				Utils.openBook(new OpenBookData(book.id, book.title, book.author, book.bookURL,
					userBookFile.getAbsolutePath(), false));
			} else {
				// A book counts as owned if it is purchased or in the current subscription's book
				// list; subs may be null when no subscription is found.
				if(libBooksIds.contains(book.id) || (subs != null && subs.books.contains(book.id))) {
					bookFilesManager.downloadBook(book, false);
				} else {
					File sampleFile = AppContext.getBookFilesManager().getBookFile(book, true);
					if(sampleFile.exists()) {
						Utils.openBook(new OpenBookData(book.id, book.title, book.author, book.bookURL,
							sampleFile.getAbsolutePath(), true));
					} else {
						bookFilesManager.downloadBook(book, true);
					}
				}
			}
		}
	}

	@Override
	public void onBookLongClick(Book book) {
		// Chooses the dialog by what exists: a full file gets an OK/cancel device delete, a sample
		// file gets a two-item choice, and a sample listed only in the cloud gets an OK/cancel
		// cloud delete; any other book gets no dialog.
		List<String> samples = AppContext.getUserPrefs().getSampleBooks();
		if(AppContext.getBookFilesManager().isDownloading(book)) {
			Toast.makeText(getContext(), R.string.wait_for_download_to_complete, Toast.LENGTH_SHORT).show();
		} else if(AppContext.getBookFilesManager().getBookFile(book, false).exists()) {
			Intent intent = new Intent(getContext(), AlertDialogActivity.class);
			intent.putExtra(AlertDialogActivity.EXTRA_DIALOG_TITLE, getString(R.string.delete_book));
			intent.putExtra(AlertDialogActivity.EXTRA_DIALOG_MESSAGE, getString(R.string.confirm_delete_book_from_device));
			intent.putExtra(AlertDialogActivity.EXTRA_POSITIVE_BUTTON_TEXT, getString(android.R.string.ok));
			intent.putExtra(AlertDialogActivity.EXTRA_NEGATIVE_BUTTON_TEXT, getString(android.R.string.cancel));
			intent.putExtra(EXTRA_BOOK, new Gson().toJson(book, Book.class));
			startActivityForResult(intent, DARC_CONFIRM_DELETE_BOOK_FROM_DEVICE);
		} else if(AppContext.getBookFilesManager().getBookFile(book, true).exists()) {
			Intent intent = new Intent(getContext(), AlertDialogActivity.class);
			intent.putExtra(AlertDialogActivity.EXTRA_DIALOG_TITLE, getString(R.string.delete_book));
			// Item order fixes the positions checked in onActivityResult: 0 is device only, 1 is
			// device and cloud.
			intent.putExtra(AlertDialogActivity.EXTRA_DIALOG_ITEMS, new String[] {
				getString(R.string.delete_book_from_device), getString(R.string.delete_book_from_device_and_cloud) });
			intent.putExtra(EXTRA_BOOK, new Gson().toJson(book, Book.class));
			startActivityForResult(intent, DARC_CONFIRM_DELETE_BOOK_FROM_CLOUD_AND_DEVICE);
		} else if(samples.contains(book.id)) {
			Intent intent = new Intent(getContext(), AlertDialogActivity.class);
			intent.putExtra(AlertDialogActivity.EXTRA_DIALOG_TITLE, getString(R.string.delete_book));
			intent.putExtra(AlertDialogActivity.EXTRA_DIALOG_MESSAGE, getString(R.string.confirm_delete_book_from_cloud));
			intent.putExtra(AlertDialogActivity.EXTRA_POSITIVE_BUTTON_TEXT, getString(android.R.string.ok));
			intent.putExtra(AlertDialogActivity.EXTRA_NEGATIVE_BUTTON_TEXT, getString(android.R.string.cancel));
			intent.putExtra(EXTRA_BOOK, new Gson().toJson(book, Book.class));
			startActivityForResult(intent, DARC_CONFIRM_DELETE_BOOK_FROM_CLOUD);
		}
	}

	@Override
	public void onInfoClick(Book book) {
		// The bundle built by BookActivity.buildArgs is copied whole into the intent's extras.
		Bundle args = BookActivity.buildArgs(book);
		Intent intent = new Intent(getActivity(), BookActivity.class);
		intent.putExtras(args);
		startActivity(intent);
	}

}
