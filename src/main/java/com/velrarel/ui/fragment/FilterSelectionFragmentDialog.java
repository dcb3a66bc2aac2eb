/*
 * Dialog that lists every genre or publisher as a checkbox, checked when that filter is among the
 * user's saved filters. The type comes from the arguments and defaults to genres. Each toggle
 * updates the in-memory saved list and writes it to user prefs at once; OK only dismisses.
 * updateFiltersList reloads both lists when the view is created and whenever
 * ACTION_FILTERS_UPDATED arrives between onStart and onStop.
 */
package com.velrarel.ui.fragment;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velrarel.ActionsStream;
import com.velrarel.AppContext;
import com.velrarel.R;
import com.velrarel.cloud.model.Filter;

import java.util.List;

public class FilterSelectionFragmentDialog extends DialogFragment {

    public static final int TYPE_GENRES = 0;
    public static final int TYPE_PUBLISHERS = 1;
    public static final String TAG = "FILTER_SELECTION_FRAG";

    private static final String EXTRA_TYPE = "EXTRA_TYPE";
    private RecyclerView rvList;
    private FiltersListAdapter adapter;
    /**
     * Row source for the adapter; its order and size define positions.
     */
    private List<Filter> allFilters;
    /**
     * Changed in place by onFilterCheckedChanged and replaced on each refresh.
     */
    private List<Filter> savedFilters;
    private BroadcastReceiver eventsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case ActionsStream.ACTION_FILTERS_UPDATED:
                    updateFiltersList();
                    break;
            }
        }
    };

    public static FilterSelectionFragmentDialog newInstance(int type) {
        Bundle args = new Bundle();
        args.putInt(EXTRA_TYPE, type);
        FilterSelectionFragmentDialog dialog = new FilterSelectionFragmentDialog();
        dialog.setArguments(args);
        return dialog;
    }

    protected int getType() {
        // A missing type argument falls back to TYPE_GENRES.
        return getArguments().getInt(EXTRA_TYPE, TYPE_GENRES);
    }

    protected String getTitle() {
        switch (getType()) {
            case TYPE_GENRES:
                return getString(R.string.add_genre_filter);
            default:
                return null;
        }
    }

    protected List<Filter> getSavedFilters() {
        switch (getType()) {
            case TYPE_GENRES:
                return AppContext.getUserPrefs().getSavedGenres(AppContext.getLibraryStorage()
                        .getAllGenres());
            case TYPE_PUBLISHERS:
                return AppContext.getUserPrefs().getSavedPublisherFilters(AppContext
                        .getLibraryStorage().getAllPublishers());
            default:
                return null;
        }
    }

    protected List<Filter> getAllFilters() {
        switch (getType()) {
            case TYPE_GENRES:
                return AppContext.getLibraryStorage().getAllGenres();
            case TYPE_PUBLISHERS:
                return AppContext.getLibraryStorage().getAllPublishers();
            default:
                return null;
        }
    }

    /**
     * A newly checked filter is put first, so saved [A, B] plus checking C gives [C, A, B] before
     * saving. Unchecking removes by equality. Any type other than genres or publishers changes
     * nothing.
     */
    protected void onFilterCheckedChanged(Filter filter, boolean checked) {
        switch (getType()) {
            case TYPE_GENRES:
                if (checked) {
                    savedFilters.add(0, filter);
                    AppContext.getUserPrefs().saveGenreIds(savedFilters);
                } else {
                    savedFilters.remove(filter);
                    AppContext.getUserPrefs().saveGenreIds(savedFilters);
                }
                break;
            case TYPE_PUBLISHERS:
                if (checked) {
                    savedFilters.add(0, filter);
                    AppContext.getUserPrefs().savePublisherIds(savedFilters);
                } else {
                    savedFilters.remove(filter);
                    AppContext.getUserPrefs().savePublisherIds(savedFilters);
                }
                break;
        }
    }

    protected void updateFiltersList() {
        allFilters = getAllFilters();
        savedFilters = getSavedFilters();
        // Before onCreateView there is no list to notify, so only the fields are reloaded;
        // rvList's adapter is the same adapter field.
        if (rvList != null) {
            rvList.getAdapter().notifyDataSetChanged();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The adapter is made here so that it survives view recreation; rows come from the fields,
        // not from the adapter.
        adapter = new FiltersListAdapter();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_filter_selection, container, false);
        ((TextView) rootView.findViewById(R.id.tv_title)).setText(getTitle());
        rvList = (RecyclerView) rootView.findViewById(R.id.rv_list);
        rvList.setLayoutManager(new LinearLayoutManager(getContext()));
        rvList.setAdapter(adapter);
        rootView.findViewById(R.id.b_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // The lists are loaded once the view exists, so the notify inside reaches the attached
        // adapter.
        updateFiltersList();
    }

    @Override
    public void onStart() {
        super.onStart();

        // The window is sized at 320×400 dp converted to pixels; at density 2.0 that is 640×800
        // px, and landscape swaps it to 800×640.
        int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 320.0F,
                getResources().getDisplayMetrics());
        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 400.0F,
                getResources().getDisplayMetrics());
        if (isInLandscape()) {
            getDialog().getWindow().setLayout(height, width);
        } else {
            getDialog().getWindow().setLayout(width, height);
        }
        // Registered here and unregistered in onStop, so list refreshes only happen while the
        // dialog is started.
        ActionsStream.register(getContext(), eventsReceiver,
                ActionsStream.ACTION_FILTERS_UPDATED);
    }

    private boolean isInLandscape() {
        return getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_LANDSCAPE;
    }

    @Override
    public void onStop() {
        super.onStop();
        ActionsStream.unregister(getContext(), eventsReceiver);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // The layout has its own title view, so the window title bar is removed.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    private class FiltersListAdapter extends RecyclerView.Adapter<FiltersListAdapter.ViewHolder> {

        private CompoundButton.OnCheckedChangeListener checkedChangeListener
                = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The checkbox is the row's root view, so its child adapter position indexes
                // straight into allFilters; for example, row 2 toggles allFilters.get(2).
                int adapterPosition = rvList.getChildAdapterPosition(buttonView);
                onFilterCheckedChanged(allFilters.get(adapterPosition), isChecked);
            }
        };

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.item_filter, parent,
                    false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            holder.checkBox.setText(allFilters.get(position).title);
            // The checked state relies on Filter equality between the all-filters and saved lists.
            boolean checked = savedFilters != null && savedFilters.contains(allFilters
                    .get(position));
            // The listener is detached while the checked state is set, so rebinding a recycled row
            // does not fire onFilterCheckedChanged and rewrite prefs.
            holder.checkBox.setOnCheckedChangeListener(null);
            holder.checkBox.setChecked(checked);
            holder.checkBox.setOnCheckedChangeListener(checkedChangeListener);
        }

        @Override
        public int getItemCount() {
            // Zero rows until updateFiltersList has loaded allFilters.
            return allFilters == null ? 0 : allFilters.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {

            CheckBox checkBox;

            public ViewHolder(View itemView) {
                super(itemView);
                // The item_filter layout's root must be a CheckBox, or this cast fails.
                checkBox = (CheckBox) itemView;
            }
        }
    }
}
