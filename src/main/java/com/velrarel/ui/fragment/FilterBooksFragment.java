/*
 * Shows the book list with a genre-filter item inserted into the GROUP_MY_SUBSCRIPTION group. The
 * item carries the saved genres from user prefs, built from the library's full genre list. Tapping
 * its add button opens the genre selection dialog. Tapping a chip removes that genre from prefs.
 * Both filter broadcasts refresh the filter item in place and then reload the data. Saved-filter
 * updates are debounced through a handler, while general filter updates reload at once.
 */
package com.velrarel.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.velrarel.ActionsStream;
import com.velrarel.AppContext;
import com.velrarel.ILibrary;
import com.velrarel.R;
import com.velrarel.cloud.model.Filter;
import com.velrarel.ui.view.BooksAdapter;
import com.velrarel.ui.view.ChipsView;
import com.velrarel.ui.view.FilterBooksAdapter;

import java.util.List;

public class FilterBooksFragment extends BooksFragment {

    /**
     * Set by a chip removal so that the next notifyFilterItem updates the item's genres but skips
     * notifyItemChanged; it is cleared at the first FilterItem it reaches.
     */
    private boolean skipFilterItemNotification = false;
    private View.OnClickListener addFilterClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.b_add_genres) {
                FilterSelectionFragmentDialog.newInstance(FilterSelectionFragmentDialog.TYPE_GENRES)
                        .show(getFragmentManager(), FilterSelectionFragmentDialog.TAG);
            }
        }
    };
    /**
     * Filter chips carry their Filter as the view tag; only chips inside chips_genres are handled,
     * and any other parent throws.
     */
    private ChipsView.ChipClickListener chipClickListener = new ChipsView.ChipClickListener() {
        @Override
        public boolean onClick(View v) {
            Filter filter = (Filter) v.getTag();
            if (((ViewGroup) v.getParent()).getId() == R.id.chips_genres) {
                skipFilterItemNotification = true;
                List<Filter> selectedFilters = getSavedGenreFilters();
                // Removal uses Filter equality; if the filter is not in the list, the unchanged
                // list is still saved.
                selectedFilters.remove(filter);
                AppContext.getUserPrefs().saveGenreIds(selectedFilters);
            } else {
                throw new IllegalArgumentException("Undefined chip view click");
            }
            return true;
        }
    };
    private Handler handler = new Handler();
    /**
     * Posted through handler so that bursts of saved-filter events collapse into one reload.
     */
    private Runnable notifyDataSetChangedDelayed = new Runnable() {
        @Override
        public void run() {
            notifyDataSetChangedAsync();
        }
    };

    public static FilterBooksFragment newInstance(String... groupKeys) {
        Bundle args = getDefaultArguments(null, false, false, false, ILibrary.COUNT_ALL,
                LAYOUT_TYPE_SWITCHABLE, groupKeys);
        FilterBooksFragment fragment = new FilterBooksFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Reload only for a fresh view; onResume reloads in every case.
        if (savedInstanceState == null) {
            notifyDataSetChangedAsync();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        notifyDataSetChangedAsync();
    }

    @Override
    protected void onEventReceived(Context context, Intent intent) {
        super.onEventReceived(context, intent);
        switch (intent.getAction()) {
            case ActionsStream.ACTION_SAVED_FILTERS_UPDATED:
                notifyFilterItem();
                // Cancelling the pending run before reposting restarts the 666 ms delay, so three
                // events 200 ms apart give a single reload 666 ms after the last one.
                handler.removeCallbacks(notifyDataSetChangedDelayed);
                handler.postDelayed(notifyDataSetChangedDelayed, 666L);
                break;
            case ActionsStream.ACTION_FILTERS_UPDATED:
                notifyFilterItem();
                notifyDataSetChangedAsync();
                break;
        }
    }

    @Override
    protected List<String> getActionsFilter() {
        List<String> actions = super.getActionsFilter();
        actions.add(ActionsStream.ACTION_SAVED_FILTERS_UPDATED);
        actions.add(ActionsStream.ACTION_FILTERS_UPDATED);
        return actions;
    }

    @Override
    protected String getEmptyText() {
        return getString(R.string.no_filtered_books);
    }

    @Override
    protected BooksAdapter getBooksAdapter() {
        // Created once and reused, so the listeners passed in stay attached across reloads.
        if (adapter == null) {
            adapter = new FilterBooksAdapter(addFilterClickListener, chipClickListener);
        }
        return adapter;
    }

    @Override
    protected List<BooksAdapter.AdapterItem> getAdapterGroupItems(boolean addCategory, String groupId,
            String categoryTitle, boolean showMoreButton, int maxBooksCount, boolean sorted) {
        List<BooksAdapter.AdapterItem> groupItems = super.getAdapterGroupItems(addCategory, groupId,
                categoryTitle, showMoreButton, maxBooksCount, sorted);
        if (groupId.equals(ILibrary.GROUP_MY_SUBSCRIPTION)) {
            // If addCategory is true and the group already has items, the filter item goes to
            // index 1, behind the first item; otherwise it goes first. For example, with three
            // items and addCategory true it lands at index 1 and the group then has four.
            groupItems.add(addCategory && groupItems.size() > 0 ? 1 : 0,
                    new FilterBooksAdapter.FilterItem(getSavedGenreFilters()));
        }
        return groupItems;
    }

    private void notifyFilterItem() {
        List<BooksAdapter.AdapterItem> adapterItems = getBooksAdapter().getDataSet();
        if (adapterItems == null || adapterItems.isEmpty()) {
            return;
        }

        // Each FilterItem in the data set gets a fresh genre list; no item is inserted if none
        // exists.
        for (int i = 0; i < adapterItems.size(); i++) {
            if (adapterItems.get(i) instanceof FilterBooksAdapter.FilterItem) {
                ((FilterBooksAdapter.FilterItem) adapterItems.get(i)).savedGenres
                        = getSavedGenreFilters();

                if (skipFilterItemNotification) {
                    skipFilterItemNotification = false;
                } else {
                    getBooksAdapter().notifyItemChanged(i);
                }
            }
        }
    }

    private List<Filter> getSavedGenreFilters() {
        return AppContext.getUserPrefs().getSavedGenres(AppContext.getLibraryStorage()
                .getAllGenres());
    }

    private List<Filter> getSavedPublisherFilters() {
        return AppContext.getUserPrefs().getSavedPublisherFilters(AppContext.getLibraryStorage()
                .getAllPublishers());
    }
}
