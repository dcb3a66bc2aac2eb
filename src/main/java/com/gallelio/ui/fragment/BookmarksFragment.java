/*
 * Shows the bookmarks saved for one book as a themed list; a tap returns the chosen bookmark to
 * the calling activity, and a long press offers deletion. newInstance stores the book id in the
 * arguments, and onCreate reads it, loads the bookmarks from the database and keeps them in the
 * bookmarks field, which onCreateView and the inner Adapter then share. The colour scheme from the
 * saved config picks the accent, background, divider and popup theme resources. Selecting and
 * deleting each report a tracking event, and the screen itself is reported only on first creation.
 */
package com.gallelio.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StyleRes;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.gallelio.ColorSchemeRes;
import com.gallelio.Config;
import com.gallelio.GalleLio;
import com.gallelio.R;
import com.gallelio.db.entity.Bookmark;
import com.gallelio.tracking.ITracker;
import com.gallelio.util.AppUtil;
import com.gallelio.util.Preconditions;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class BookmarksFragment extends Fragment {

    /**
     * Argument key under which newInstance stores the book id and onCreate reads it back.
     */
    private static final String KEY_BOOK_ID = "book_id";

    /**
     * Handed to Adapter as the same list object, so a removal made in the adapter also changes
     * this field.
     */
    private List<Bookmark> bookmarks;
    private Config config;
    /**
     * Formats creation times as day, short month name, year, then 24-hour time, using the default
     * locale.
     */
    private SimpleDateFormat dateFormat;

    /**
     * Kept as a field so the delete handler can show it once the last bookmark has been removed.
     */
    private TextView textNoContent;

    /**
     * Creating the fragment any other way leaves no arguments, which onCreate checks for.
     */
    public static BookmarksFragment newInstance(String bookId) {
        Bundle args = new Bundle();
        args.putString(KEY_BOOK_ID, bookId);
        BookmarksFragment fragment = new BookmarksFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both the arguments and the book id are checked before the database query, which needs
        // the id.
        Preconditions.checkNotNull(getArguments());
        String bookId = getArguments().getString(KEY_BOOK_ID);
        Preconditions.checkNotNull(bookId);
        // The DAO is called directly here, once per creation; this class never reloads the list.
        bookmarks = GalleLio.get().getAppDb().bookmarkDao().get(bookId);
        config = AppUtil.getSavedConfig(getActivity());
        dateFormat = new SimpleDateFormat("dd MMM, yyyy | HH:mm");
        // savedInstanceState is null only on first creation, so recreating the fragment does not
        // report the screen again.
        if (savedInstanceState == null) {
            // No page values are given, so pagesTurned arrives as an empty array.
            GalleLio.get().getTracker().trackScreen(getActivity(), ITracker.SCRN_BOOK_BOOKMARKS);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The scheme value maps to a colour resource id, which is then resolved to an actual
        // colour int.
        final @ColorRes int accentColorRes = ColorSchemeRes.Companion.getAccentColor().get(config.getColorScheme());
        int accentColor = ContextCompat.getColor(getActivity(), accentColorRes);

        View view = inflater.inflate(R.layout.fragment_bookmarks, container, false);
        view.setBackgroundResource(ColorSchemeRes.Companion.getBgColor().get(config.getColorScheme()));

        RecyclerView recyclerView = view.findViewById(R.id.recycler_view);
        // Exactly one of the list and the empty-state text is shown, depending on whether
        // bookmarks is empty.
        recyclerView.setVisibility(bookmarks.isEmpty() ? View.GONE : View.VISIBLE);

        textNoContent = view.findViewById(R.id.text_no_content);
        textNoContent.setVisibility(bookmarks.isEmpty() ? View.VISIBLE : View.GONE);
        textNoContent.setTextColor(accentColor);
        // The empty-state icon is tinted with the accent colour and placed above the text.
        Drawable noContentDrawable = getResources().getDrawable(R.drawable.bookmarks_empty);
        noContentDrawable.setColorFilter(accentColor, PorterDuff.Mode.SRC_ATOP);
        textNoContent.setCompoundDrawablesWithIntrinsicBounds(null, noContentDrawable, null, null);

        // The layout manager, divider and adapter are set up only when there is at least one
        // bookmark to show.
        if (!bookmarks.isEmpty()) {
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));
            DividerItemDecoration divider = new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL);
            Drawable drawable = ContextCompat.getDrawable(getActivity(), R.drawable.list_divider);
            @ColorRes int listDividerColor = ColorSchemeRes.Companion.getListDividerColor().get(config.getColorScheme());
            // Tints the divider with the scheme's list-divider colour.
            drawable.setColorFilter(ContextCompat.getColor(getActivity(), listDividerColor), PorterDuff.Mode.SRC_ATOP);
            divider.setDrawable(drawable);
            recyclerView.addItemDecoration(divider);
            recyclerView.setAdapter(new Adapter(bookmarks));
        }

        return view;
    }

    /**
     * Binds the shared bookmark list to rows, turning taps into an activity result and long
     * presses into a delete menu.
     */
    private class Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private List<Bookmark> bookmarks;

        public Adapter(List<Bookmark> bookmarks) {
            this.bookmarks = bookmarks;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_bookmark, parent, false);
            return new BookmarkViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, final int position) {
            BookmarkViewHolder holder = (BookmarkViewHolder) viewHolder;
            // The listeners below capture this position; notifyDataSetChanged after a delete
            // rebinds the visible rows, so their listeners get the new indexes.
            holder.setContent(bookmarks.get(position));

            // The accent colour is looked up again for each row, because onCreateView keeps its
            // value only in a local variable.
            @ColorRes int accentColorRes = ColorSchemeRes.Companion.getAccentColor().get(config.getColorScheme());
            int accentColor = ContextCompat.getColor(getActivity(), accentColorRes);
            holder.textDate.setTextColor(accentColor);
            holder.textPageText.setTextColor(accentColor);

            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.putExtra("type", "bookmark_selected");
                    // The caller reads the "type" and "selected_bookmark" extras.
                    intent.putExtra("selected_bookmark", bookmarks.get(position));
                    // The result is set before finish so that the caller receives RESULT_OK
                    // together with the bookmark.
                    getActivity().setResult(Activity.RESULT_OK, intent);
                    getActivity().finish();
                    // finish only requests that the activity close, so getActivity still returns
                    // it here.
                    GalleLio.get().getTracker().trackEvent(getActivity(), ITracker.CAT_READING, ITracker.ACT_BOOKMARK, ITracker.LABEL_VIEW, null);
                }
            });
            viewHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    // Wrapping the activity context gives the popup the scheme's popup style.
                    @StyleRes int themeResId = ColorSchemeRes.Companion.getPopupTheme().get(config.getColorScheme());
                    Context wrapper = new ContextThemeWrapper(getActivity(), themeResId);

                    // Anchored to a dedicated view inside the row layout rather than to the row
                    // itself.
                    PopupMenu popupMenu = new PopupMenu(wrapper, view.findViewById(R.id.view_popup_anchor));
                    popupMenu.getMenuInflater().inflate(R.menu.menu_bookmark, popupMenu.getMenu());
                    popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            int id = item.getItemId();
                            // Only the delete item acts; any other item id is still consumed,
                            // because true is returned.
                            if (id == R.id.item_delete_bookmark) {
                                // The database row is deleted by uid, then the same index is
                                // removed from the list; deleting position 2 of 5 leaves 4 items,
                                // and the former items 3 and 4 move down to 2 and 3.
                                GalleLio.get().getAppDb().bookmarkDao().deleteByUid(bookmarks.get(position).getUid());
                                bookmarks.remove(position);
                                textNoContent.setVisibility(bookmarks.isEmpty() ? View.VISIBLE : View.GONE);
                                // A full refresh rather than a single-item notification, so every
                                // visible row is rebound with its current position.
                                notifyDataSetChanged();
                                GalleLio.get().getTracker().trackEvent(getActivity(), ITracker.CAT_READING, ITracker.ACT_BOOKMARK, ITracker.LABEL_DELETE, null);
                            }
                            return true;
                        }
                    });
                    popupMenu.show();
                    return true;
                }
            });
        }

        @Override
        public int getItemCount() {
            // Returns 0 for a null list.
            return bookmarks != null ? bookmarks.size() : 0;
        }
    }

    /**
     * Inner class so that setContent can use the fragment's dateFormat.
     */
    private class BookmarkViewHolder extends RecyclerView.ViewHolder {

        private TextView textPageText;
        private TextView textDate;

        public BookmarkViewHolder(@NonNull View itemView) {
            super(itemView);
            textPageText = itemView.findViewById(R.id.text_page_text);
            textDate = itemView.findViewById(R.id.text_date);
        }

        /**
         * Shows the bookmark's stored text and its creation time, built from the milliseconds of
         * getCreated.
         */
        public void setContent(Bookmark bookmark) {
            textPageText.setText(bookmark.getCfiTextContent());
            textDate.setText(dateFormat.format(new Date(bookmark.getCreated().getTime())));
        }
    }
}
