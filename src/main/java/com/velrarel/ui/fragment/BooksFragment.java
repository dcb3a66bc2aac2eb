/*
 * Shows a set of books in a RecyclerView as a list or a grid, configured only through the argument
 * Bundle that the static factories fill. Each load runs getAdapterItems on a background AsyncTask.
 * It reads either every group id in the arguments (optionally with header rows and a per-group
 * cap) or one Gson-serialized Block, sorts by the AppPrefs sort type, and onPostExecute hands the
 * result to the adapter and updates the empty text. Broadcasts registered for the lifetime of the
 * view trigger reloads. The options menu changes the sort type and the list/grid mode, both stored
 * in AppPrefs, and clicks go to a BookClickListener found in onAttach.
 */
package com.velrarel.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velrarel.ActionsStream;
import com.velrarel.AppContext;
import com.velrarel.AppPrefs;
import com.velrarel.BookDownloadTask;
import com.velrarel.BookFilesManager;
import com.velrarel.BooksComparator;
import com.velrarel.ILibrary;
import com.velrarel.MLog;
import com.velrarel.R;
import com.velrarel.Utils;
import com.velrarel.cloud.model.Block;
import com.velrarel.cloud.model.Book;
import com.velrarel.ui.BookClickListener;
import com.velrarel.ui.activity.AlertDialogActivity;
import com.velrarel.ui.view.BooksAdapter;
import com.velrarel.ui.view.BooksAdapter.AdapterItem;
import com.velrarel.ui.view.BooksAdapter.BookItem;
import com.velrarel.ui.view.BooksAdapter.HeaderItem;
import com.velrarel.ui.view.ItemOffsetsDecoration;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BooksFragment extends Fragment {
	public static final String TAG = "TAG_BOOKS_FRAGMENT";

	/**
	 * SWITCHABLE takes list or grid from AppPrefs.isBooksShownAsList and is the only type that
	 * keeps the view-mode menu item; LIST and GRID are fixed.
	 */
	public static final int LAYOUT_TYPE_LIST = 0;
	public static final int LAYOUT_TYPE_GRID = 1;
	public static final int LAYOUT_TYPE_SWITCHABLE = 2;

	/**
	 * Argument keys written by getDefaultArguments and read by the getters below, which supply
	 * defaults when a key is absent.
	 */
	protected static final String EXTRA_LAYOUT_TYPE = "EXTRA_LAYOUT_TYPE";
	protected static final String EXTRA_BOOK_GROUP_IDS = "EXTRA_BOOK_GROUP_IDS";
	protected static final String EXTRA_BLOCK = "EXTRA_BLOCK";
	protected static final String EXTRA_EMPTY_TEXT = "EXTRA_EMPTY_TEXT";
	protected static final String EXTRA_SORTING_ENABLED = "EXTRA_SORTING_ENABLED";
	protected static final String EXTRA_SHOW_HEADERS = "EXTRA_SHOW_HEADERS";
	protected static final String EXTRA_SHOW_MORE_IN_HEADERS = "EXTRA_SHOW_MORE_IN_HEADERS";
	protected static final String EXTRA_BOOKS_COUNT_PER_CATEGORY = "EXTRA_BOOKS_COUNT_PER_CATEGORY";

	protected RecyclerView rvBooks;
	private TextView tvEmpty;

	/**
	 * Created lazily by getBooksAdapter; go through that method because onAttach installs
	 * listeners on it before onCreateView runs.
	 */
	protected BooksAdapter adapter;
	private AppPrefs appPrefs = AppContext.getAppPrefs();

	/**
	 * Registered in onCreateView and unregistered in onDestroyView, so events arrive only while
	 * the view exists.
	 */
	private BroadcastReceiver eventsReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			onEventReceived(context, intent);
		}
	};

	/**
	 * Group-based factory: each id becomes one section, and with no ids the fragment falls back to
	 * a Block, which this factory never stores, so nothing is listed.
	 */
	public static BooksFragment newInstance(String emptyText, boolean sortingEnabled,
	    boolean showCategoryHeaders, boolean showMoreButtonInHeaders, int maxBooksCount, int layoutType, String... bookGroupsIds) {
		Bundle args = getDefaultArguments(emptyText, sortingEnabled, showCategoryHeaders, showMoreButtonInHeaders, maxBooksCount, layoutType, bookGroupsIds);
		BooksFragment f = new BooksFragment();
		f.setArguments(args);
		return f;
	}

	/**
	 * Block-based factory: no group ids are stored, so getAdapterItems takes the Block branch; the
	 * Block travels as a JSON string and is parsed again on every getBlock call.
	 */
	public static BooksFragment newInstance(String emptyText, boolean sortingEnabled, int layoutType, Block categoryBlock) {
		Bundle args = getDefaultArguments(emptyText, sortingEnabled, false, false, ILibrary.COUNT_ALL, layoutType);
		args.putString(EXTRA_BLOCK, new Gson().toJson(categoryBlock));
		BooksFragment f = new BooksFragment();
		f.setArguments(args);
		return f;
	}

	/**
	 * A null varargs array still yields an empty list, never null, so getAdapterItems can call
	 * isEmpty on getBookGroupIds without a check.
	 */
	protected static Bundle getDefaultArguments(String emptyText, boolean sortingEnabled,
	                                            boolean showHeaders, boolean showMoreInHeaders, int maxBooksCount, int layoutType, String... bookGroupsIds) {
		ArrayList<String> groupIds = new ArrayList<String>();
		if (bookGroupsIds != null) {
			for (String g : bookGroupsIds) {
				groupIds.add(g);
			}
		}

		Bundle args = new Bundle();
		args.putStringArrayList(EXTRA_BOOK_GROUP_IDS, groupIds);
		args.putString(EXTRA_EMPTY_TEXT, emptyText);
		args.putBoolean(EXTRA_SORTING_ENABLED, sortingEnabled);
		args.putBoolean(EXTRA_SHOW_HEADERS, showHeaders);
		args.putBoolean(EXTRA_SHOW_MORE_IN_HEADERS, showMoreInHeaders);
		args.putInt(EXTRA_LAYOUT_TYPE, layoutType);
		args.putInt(EXTRA_BOOKS_COUNT_PER_CATEGORY, maxBooksCount);
		return args;
	}

	protected List<String> getBookGroupIds() {
		return getArguments().getStringArrayList(EXTRA_BOOK_GROUP_IDS);
	}

	/**
	 * Returns null when the fragment was not built by the Block factory; otherwise a freshly
	 * parsed copy each time.
	 */
	protected Block getBlock() {
		if (getArguments().containsKey(EXTRA_BLOCK)) {
			String json = getArguments().getString(EXTRA_BLOCK);
			return new Gson().fromJson(json, Block.class);
		} else {
			return null;
		}
	}

	/**
	 * Every book lookup goes through this method; BooksSearchFragment overrides it to read search
	 * results instead.
	 */
	protected ILibrary getLibrary() {
		return AppContext.getUserBooksLibrary();
	}

	/**
	 * Bundle.getString returns the default also when null was stored, as
	 * BooksSearchFragment.newInstance does, so the text falls back to R.string.empty.
	 */
	protected String getEmptyText() {
		return getArguments().getString(EXTRA_EMPTY_TEXT, getString(R.string.empty));
	}

	private boolean isSortingEnabled() {
		return getArguments().getBoolean(EXTRA_SORTING_ENABLED, true);
	}

	private int getLayoutType() {
		return getArguments().getInt(EXTRA_LAYOUT_TYPE, LAYOUT_TYPE_SWITCHABLE);
	}

	private boolean showHeaders() {
		return getArguments().getBoolean(EXTRA_SHOW_HEADERS, false);
	}

	private boolean showMoreButtonInHeaders() {
		return getArguments().getBoolean(EXTRA_SHOW_MORE_IN_HEADERS, false);
	}

	private int getMaxBooksCountPerCategory() {
		return getArguments().getInt(EXTRA_BOOKS_COUNT_PER_CATEGORY, ILibrary.COUNT_ALL);
	}

	/**
	 * Puts a checkmark icon only on the sort entry matching the stored sort type, or drops the
	 * whole sort menu when sorting is off; the view-mode item stays only for SWITCHABLE and is
	 * labelled with the mode it would switch to.
	 */
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.menu_books_fragment, menu);

		if (isSortingEnabled()) {
			Drawable checkmarkDrawable = ContextCompat.getDrawable(getContext(), R.drawable.settings_checkmark);

			AppPrefs.SortType sortType = appPrefs.getSortType();

			MenuItem miMostRecent = menu.findItem(R.id.action_sort_most_recent);
			MenuItem miTitleAZ = menu.findItem(R.id.action_sort_title_a_z);
			MenuItem miTitleZA = menu.findItem(R.id.action_sort_title_z_a);
			MenuItem miAuthorAZ = menu.findItem(R.id.action_sort_author_a_z);
			MenuItem miAuthorZA = menu.findItem(R.id.action_sort_author_z_a);

			// Set proper checkmarks
			miMostRecent.setIcon(sortType == AppPrefs.SortType.MOST_RECENT ? checkmarkDrawable : null);
			miTitleAZ.setIcon(sortType == AppPrefs.SortType.TITLE_A_Z ? checkmarkDrawable : null);
			miTitleZA.setIcon(sortType == AppPrefs.SortType.TITLE_Z_A ? checkmarkDrawable : null);
			miAuthorAZ.setIcon(sortType == AppPrefs.SortType.AUTHOR_A_Z ? checkmarkDrawable : null);
			miAuthorZA.setIcon(sortType == AppPrefs.SortType.AUTHOR_Z_A ? checkmarkDrawable : null);
		} else {
			menu.removeItem(R.id.action_sort);
		}

		switch (getLayoutType()) {
			case LAYOUT_TYPE_LIST:
			case LAYOUT_TYPE_GRID:
			default:
				menu.removeItem(R.id.action_change_view_mode);
				break;
			case LAYOUT_TYPE_SWITCHABLE:
				MenuItem miChangeViewMode = menu.findItem(R.id.action_change_view_mode);

				// Now at list layout, should change to grid
				if (appPrefs.isBooksShownAsList()) {
					miChangeViewMode.setIcon(R.drawable.ic_action_view_grid);
					miChangeViewMode.setTitle(R.string.show_as_grid);
				} else {
				// Now at grid layout, should change to list
					miChangeViewMode.setIcon(R.drawable.ic_action_view_list);
					miChangeViewMode.setTitle(R.string.show_as_list);
				}
				break;
		}
	}

	/**
	 * The toggle reads the current mode from the layout manager, flips the stored preference, then
	 * updateLayoutType rebuilds the manager from that preference. Items outside group_sort return
	 * false so other handlers can take them.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.action_change_view_mode) {
			// Swap list and grid mode
			if (isListLayout()) {
				item.setIcon(R.drawable.ic_action_view_list);
				item.setTitle(R.string.show_as_list);
				appPrefs.setIsBooksShownAsList(false);
			} else {
				item.setIcon(R.drawable.ic_action_view_grid);
				item.setTitle(R.string.show_as_grid);
				appPrefs.setIsBooksShownAsList(true);
			}
			updateLayoutType();
			AppContext.getGATracker().trackEvent(getContext(), "Library", "View as", appPrefs.isBooksShownAsList() ? "List" : "Grid", null);
			return true;
		}
		else if (item.getGroupId() != R.id.group_sort)
			return false;

		// Handle sort related clicks, only when at groupId == R.id.group_sort
		String gaLabel = null;

		switch (item.getItemId()) {
			case R.id.action_sort_most_recent:
				appPrefs.setSortType(AppPrefs.SortType.MOST_RECENT);
				gaLabel = "Most recent";
				break;
			case R.id.action_sort_title_a_z:
				appPrefs.setSortType(AppPrefs.SortType.TITLE_A_Z);
				gaLabel = "Title A-Z";
				break;
			case R.id.action_sort_title_z_a:
				appPrefs.setSortType(AppPrefs.SortType.TITLE_Z_A);
				gaLabel = "Title Z-A";
				break;
			case R.id.action_sort_author_a_z:
				appPrefs.setSortType(AppPrefs.SortType.AUTHOR_A_Z);
				gaLabel = "Author A-Z";
				break;
			case R.id.action_sort_author_z_a:
				appPrefs.setSortType(AppPrefs.SortType.AUTHOR_Z_A);
				gaLabel = "Author Z-A";
				break;
		}

		// gaLabel stays null if a group_sort item matches none of the five ids; the sort type is
		// then unchanged but a reload still runs.
		AppContext.getGATracker().trackEvent(getContext(), "Library", "Sort", gaLabel, null);
		notifyDataSetChangedAsync();
		// Rebuilds the menu through onCreateOptionsMenu so the checkmark moves to the new sort
		// type.
		getActivity().invalidateOptionsMenu();
		return true;
	}

	/**
	 * A parent fragment implementing BookClickListener wins over the host context; if neither
	 * does, no click listeners are installed on the adapter.
	 */
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);

		if (getParentFragment() instanceof BookClickListener) {
			setItemClickListener((BookClickListener) getParentFragment());
		} else if (context instanceof BookClickListener) {
			setItemClickListener((BookClickListener) context);
		}
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without this, onCreateOptionsMenu and onOptionsItemSelected are not called for this
		// fragment.
		setHasOptionsMenu(true);
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Subclasses may swap the layout via getLayoutResourceId, but it must contain rv_books and
		// tv_empty, which later code dereferences.
		View v = inflater.inflate(getLayoutResourceId(), container, false);
		rvBooks = (RecyclerView)v.findViewById(R.id.rv_books);
		tvEmpty = (TextView)v.findViewById(R.id.tv_empty);

		rvBooks.setItemAnimator(new DefaultItemAnimator());
		// Must follow the rvBooks assignment, because it sets the layout manager on that view.
		updateLayoutType();

		int spacing = getResources().getDimensionPixelOffset(R.dimen.pad_books_list_item);
		rvBooks.addItemDecoration(new ItemOffsetsDecoration(spacing, spacing, spacing, spacing));

		rvBooks.setAdapter(getBooksAdapter());

		// Register to events
		List<String> intentFilters = getActionsFilter();
		// Uses getActionsFilter so subclasses can widen the set of actions; onEventReceived must
		// then handle them.
		ActionsStream.register(getContext(), eventsReceiver, intentFilters.toArray(new String[intentFilters.size()]));
		return v;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		ActionsStream.unregister(getContext(), eventsReceiver);
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// First load; it runs after onCreateView so that tvEmpty and rvBooks exist when
		// onPostExecute fills them.
		notifyDataSetChangedAsync();
	}

	/**
	 * Builds one section: it sorts the library's list in place when sorted is true, caps it, then
	 * prepends a header. Example: 10 books, maxBooksCount 4, showMoreButton true gives a header
	 * with showMore true followed by 4 BookItems.
	 */
	protected List<AdapterItem> getAdapterGroupItems(boolean addCategory, String groupId,
	    String categoryTitle, boolean showMoreButton, int maxBooksCount, boolean sorted) {
		List<AdapterItem> items = new ArrayList<>();
		List<Book> books = getLibrary().getBooks(groupId);

		// If sorting enabled, apply it
		if (books != null && sorted) {
			// Sort books
			Collections.sort(books, new BooksComparator(AppContext.getAppPrefs().getSortType()));
		}

		if (books == null) {
			return items;
		}

		// COUNT_ALL means no cap; any other value limits the section to that many books.
		if (maxBooksCount == ILibrary.COUNT_ALL) {
			for (int i = 0; i < books.size(); i++) {
				int bookType = getLibrary().getBookType(books.get(i));
				items.add(new BookItem(books.get(i), bookType));
			}
		} else {
			for (int i = 0; i < maxBooksCount && i < books.size(); i++) {
				items.add(new BookItem(books.get(i), getLibrary().getBookType(books.get(i))));
			}
		}

		// An empty group gets no header unless it is GROUP_MY_SUBSCRIPTION, which always gets a
		// header with a more button.
		if (addCategory && (!items.isEmpty() || ILibrary.GROUP_MY_SUBSCRIPTION.equals(groupId))) {
			// Show more button when
			// - It should be showed in headers
			// - Or it is my subscription category
			boolean showMore = groupId.equals(ILibrary.GROUP_MY_SUBSCRIPTION) || (showMoreButton && maxBooksCount != ILibrary.COUNT_ALL && books.size() > maxBooksCount);
			// Inserted at index 0 so that, once getAdapterItems concatenates the sections, each
			// header precedes its own books.
			items.add(0, new HeaderItem(groupId, categoryTitle, showMore));
		}
		return items;
	}

	/**
	 * Block sections have no header and no cap; the books are resolved from the ids in block.books
	 * and sorted in place when requested.
	 */
	protected List<AdapterItem> getAdapterBlockItems(Block block, boolean sorted) {
		List<AdapterItem> items = new ArrayList<>();
		List<Book> books = getLibrary().getBooks(block.books);

		// If sorting enabled, apply it
		if (books != null && sorted) {
			// Sort books
			Collections.sort(books, new BooksComparator(AppContext.getAppPrefs().getSortType()));
		}

		if (books != null) {
			for (int i = 0; i < books.size(); i++) {
				int bookType = getLibrary().getBookType(books.get(i));
				items.add(new BookItem(books.get(i), bookType));
			}
		}
		return items;
	}

	/**
	 * Events arriving while there is no view are dropped. A file-status change with an error opens
	 * an error dialog whose message depends on network availability; then the visible row is
	 * refreshed at once and a full reload follows.
	 */
	protected void onEventReceived(Context context, Intent intent) {
		MLog.debug("BooksFragment", "onEventReceived " + intent.getAction());
		if (getView() == null)
			return;

		switch (intent.getAction()) {
			case ActionsStream.ACTION_BOOK_FILE_STATUS_CHANGED:
				String bookId = intent.getStringExtra(BookFilesManager.EXTRA_BOOK_ID);
				int error = intent.getIntExtra(BookFilesManager.EXTRA_ERROR, BookDownloadTask.NO_ERROR);
				if(error != BookDownloadTask.NO_ERROR) {
					int errDialogMessage;
					if(Utils.isNetworkAvailable(context))
						errDialogMessage = R.string.download_book_error;
					else
						errDialogMessage = R.string.download_book_network_error;
					Intent dialog = new Intent(context, AlertDialogActivity.class);
					dialog.putExtra(AlertDialogActivity.EXTRA_DIALOG_TITLE, getString(R.string.error));
					dialog.putExtra(AlertDialogActivity.EXTRA_DIALOG_MESSAGE, getString(errDialogMessage));
					dialog.putExtra(AlertDialogActivity.EXTRA_POSITIVE_BUTTON_TEXT, getString(android.R.string.ok));
					startActivity(dialog);
				}
				notifyBookStatusChanged(bookId);
				notifyDataSetChangedAsync();
				break;
			case ActionsStream.ACTION_USER_DETAILS_UPDATED:
				// No details about user detail update
				notifyDataSetChangedAsync();
				break;
			case ActionsStream.ACTION_LIBRARY_UPDATED:
				// No specific details about library update
				notifyDataSetChangedAsync();
				break;
		}
	}

	/**
	 * Subclasses may add actions here; each added action needs a matching case in an overridden
	 * onEventReceived.
	 */
	protected List<String> getActionsFilter() {
		List<String> filter = new ArrayList<>();
		filter.add(ActionsStream.ACTION_BOOK_FILE_STATUS_CHANGED);
		filter.add(ActionsStream.ACTION_USER_DETAILS_UPDATED);
		filter.add(ActionsStream.ACTION_LIBRARY_UPDATED);
		return filter;
	}

	protected BooksAdapter getBooksAdapter() {
		if (adapter == null)
			adapter = new BooksAdapter();

		return adapter;
	}

	/**
	 * An empty list is handed to the adapter as null; both branches end with invalidateEmpty so
	 * the empty text always matches the new data.
	 */
	private void notifyDataSetChanged(List<AdapterItem> items) {
		if (items == null || items.isEmpty()) {
			getBooksAdapter().setData(null);
			getBooksAdapter().notifyDataSetChanged();
			invalidateEmpty();
		} else {
			getBooksAdapter().setData(items);
			getBooksAdapter().notifyDataSetChanged();
			invalidateEmpty();
		}
	}

	/**
	 * Uses the thread pool, so several loads may overlap; whichever finishes last sets the adapter
	 * data.
	 */
	public void notifyDataSetChangedAsync() {
		new NotifyDataSetChangedTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * Scans only the attached child views and stops at the first matching book, so an off-screen
	 * book is not refreshed here; the full reload that follows in onEventReceived covers it.
	 */
	private void notifyBookStatusChanged(String bookId) {
		final int N = rvBooks.getChildCount();

		List<AdapterItem> items = getBooksAdapter().getDataSet();
		if (items == null)
			return;

		for (int i = 0; i < N; i++) {
			View child = rvBooks.getChildAt(i);
			int position = rvBooks.getChildAdapterPosition(child);

			if (position != RecyclerView.NO_POSITION) {
				// Headers are skipped.
				if (items.get(position).getViewType() == BooksAdapter.TYPE_BOOK) {
					if (((BookItem) items.get(position)).book.id.equals(bookId)) {
						getBooksAdapter().notifyItemChanged(position);
						return;
					}
				}
			}
		}
	}

	/**
	 * Runs on the background thread. Non-empty group ids take precedence and the Block is read
	 * only when there are none; with neither, the result is an empty list.
	 */
	private List<AdapterItem> getAdapterItems() {
		List<AdapterItem> items = new ArrayList<>();
		List<String> categories = getBookGroupIds();

		if (!categories.isEmpty()) {
			for (String category : categories) {
				items.addAll(getAdapterGroupItems(showHeaders(), category, getLibrary().getGroupTitle(category), showMoreButtonInHeaders(), getMaxBooksCountPerCategory(), isSortingEnabled()));
			}
		} else {
			Block block = getBlock();
			if (block != null) {
				items.addAll(getAdapterBlockItems(block, isSortingEnabled()));
			}
		}
		return items;
	}

	/**
	 * Maps clicked views back to adapter positions with getChildAdapterPosition and forwards the
	 * Book or group id; the casts assume item_book views belong to book rows.
	 */
	private void setItemClickListener(final BookClickListener listener) {
		getBooksAdapter().setItemClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
					case R.id.item_book:
						int bookPos = rvBooks.getChildAdapterPosition(v);
						if (bookPos != RecyclerView.NO_POSITION) {
							Book book = ((BookItem) getBooksAdapter().getItem(bookPos)).book;
							listener.onBookClick(book);
						}
						break;
					case R.id.b_more:
						// The more button carries its group id in the view tag.
						String category = (String) v.getTag();
						listener.onMoreClick(category);
						break;
				}
			}
		});
		getBooksAdapter().setItemLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				switch (v.getId()) {
					case R.id.item_book:
						int position = rvBooks.getChildAdapterPosition(v);
						if (position != RecyclerView.NO_POSITION) {
							Book book = ((BookItem) getBooksAdapter().getItem(position)).book;
							listener.onBookLongClick(book);
						}
						// Book long-clicks are consumed even when the position is NO_POSITION;
						// other views return false so default handling can proceed.
						return true;
					default:
						return false;
				}
			}
		});
		getBooksAdapter().setBtnInfoOnClick(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int position = rvBooks.getChildAdapterPosition(v);
				if (position != RecyclerView.NO_POSITION) {
					Book book = ((BookItem) getBooksAdapter().getItem(position)).book;
					listener.onInfoClick(book);
				}
			}
		});
	}

	/**
	 * Called from onCreateView and after the view-mode toggle; the adapter's row style is switched
	 * together with the layout manager.
	 */
	private void updateLayoutType() {
		switch (getLayoutType()) {
			case LAYOUT_TYPE_LIST:
				setListLayout();
				break;
			case LAYOUT_TYPE_GRID:
				setGridLayout();
				break;
			case LAYOUT_TYPE_SWITCHABLE:
				if (appPrefs.isBooksShownAsList())
					setListLayout();
				else
					setGridLayout();
				break;
		}
	}

	private void setListLayout() {
		getBooksAdapter().setLayoutType(true);
		rvBooks.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
	}

	private void setGridLayout() {
		 // Books take one cell and every other item a whole row; with 3 columns a header spans 3
		 // cells, so each section starts on a new row.
		 final int gridNumColumns = getResources().getInteger(R.integer.grid_num_columns);
		 GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), gridNumColumns);
		 gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
		     @Override
		     public int getSpanSize(int position) {
		         // Books take one cell, other items span the whole row
		         return adapter.getItem(position).getViewType() == BooksAdapter.TYPE_BOOK ?
						1 : gridNumColumns;
		     }
		 });

		getBooksAdapter().setLayoutType(false);
		rvBooks.setLayoutManager(gridLayoutManager);
	}

	/**
	 * Derived from the current layout manager, not from AppPrefs, so it reflects what is actually
	 * displayed.
	 */
	private boolean isListLayout() {
		return !(rvBooks.getLayoutManager() instanceof GridLayoutManager);
	}

	/**
	 * For BooksSearchFragment a NullPointerException during loading yields null, and onPostExecute
	 * then keeps the previous results; other fragments always receive a list.
	 */
	private class NotifyDataSetChangedTask extends AsyncTask<Void, Void, List<AdapterItem>> {

		@Override
		protected List<AdapterItem> doInBackground(Void... voids) {
			if (BooksFragment.this instanceof BooksSearchFragment) {
				try {
					return getAdapterItems();
				} catch (NullPointerException e) {
					return null;
				}
			} else {
				return getAdapterItems();
			}
		}

		@Override
		protected void onPostExecute(List<AdapterItem> items) {
			super.onPostExecute(items);
			if (BooksFragment.this instanceof BooksSearchFragment && items == null) {
				return;
			}

			// Skips the UI update when the fragment is detached or being removed, since the view
			// may be gone.
			if (!isAdded() || isRemoving())
				return;

			notifyDataSetChanged(items);
		}
	}

	protected int getLayoutResourceId() {
		return R.layout.fragment_books;
	}

	/**
	 * Shows the empty text unless at least one BookItem exists, so a list holding only headers
	 * (for example an empty my-subscription section) still counts as empty.
	 */
	private void invalidateEmpty() {
		List<AdapterItem> items = getBooksAdapter().getDataSet();
		if (items != null) {
			for (int i = 0; i < items.size(); i++) {
				if (items.get(i) instanceof BookItem) {
					tvEmpty.setVisibility(View.GONE);
					return;
				}
			}
		}

		tvEmpty.setText(getEmptyText());
		tvEmpty.setVisibility(View.VISIBLE);
	}
}
