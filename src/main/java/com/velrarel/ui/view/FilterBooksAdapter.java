/*
 * Extends the book adapter with a genre filter header. An item of type 10 is shown as a row of
 * chips built from a list of filters, with an add button and a chip listener supplied through the
 * constructor. All other view types are created and bound by the base adapter, whose
 * getItemViewType passes the filter type through unchanged.
 */
package com.velrarel.ui.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.velrarel.R;
import com.velrarel.cloud.model.Filter;

import java.util.List;

public class FilterBooksAdapter extends BooksAdapter {

    /**
     * Kept distinct from the base item and view types 0 to 3.
     */
    public static final int TYPE_FILTER_HEADER = 10;

    private View.OnClickListener addFilterClickListener;
    private ChipsView.ChipClickListener chipClickListener;

    public FilterBooksAdapter(View.OnClickListener addFilterClickListener,
                  ChipsView.ChipClickListener chipClickListener) {
        this.addFilterClickListener = addFilterClickListener;
        this.chipClickListener = chipClickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if(viewType == TYPE_FILTER_HEADER) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_filter_chips, parent, false);
            // Both listeners are wired once per created header; later binds only replace the
            // chips.
            view.findViewById(R.id.b_add_genres).setOnClickListener(addFilterClickListener);
            ((ChipsView) view.findViewById(R.id.chips_genres)).setChipClick(chipClickListener);

            return new FilterHolder(view);
        } else {
            return super.onCreateViewHolder(parent, viewType);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if(getItemViewType(position) == TYPE_FILTER_HEADER) {
            FilterItem item = (FilterItem) getDataSet().get(position);
            FilterHolder filterHolder = (FilterHolder) holder;

            // Holders are recycled, so old chips are cleared before the saved genres are added;
            // each chip's tag is its Filter, for the chip listener to read.
            filterHolder.genres.clear();
            for (Filter genre : item.savedGenres) {
                filterHolder.genres.addChip(genre.title).setTag(genre);
            }
        }

        // Called for every type; the base switch has no case for the filter type, so for a filter
        // header it does nothing.
        super.onBindViewHolder(holder, position);
    }

    static class FilterHolder extends RecyclerView.ViewHolder {

        protected ChipsView genres;

        public FilterHolder(View itemView) {
            super(itemView);

            genres = (ChipsView) itemView.findViewById(R.id.chips_genres);
        }
    }

    public static class FilterItem implements AdapterItem {
        /**
         * Neither copied nor final; the chips reflect its contents at the last bind.
         */
        public List<Filter> savedGenres;

        public FilterItem(List<Filter> savedGenres) {
            this.savedGenres = savedGenres;
        }

        @Override
        public int getViewType() {
            return TYPE_FILTER_HEADER;
        }
    }
}
