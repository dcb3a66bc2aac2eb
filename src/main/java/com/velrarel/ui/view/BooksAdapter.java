/*
 * Feeds a RecyclerView a mixed list of section headers and books, and shows the books either as
 * list rows or as grid cells. Callers set the item list and the listeners. getItemViewType maps
 * each item's own type to a concrete view type, which onCreateViewHolder uses to pick a layout and
 * onBindViewHolder uses to choose how to fill it. Book rows show download progress, an on-device
 * badge, sample or subscription badges and a cover loaded through Universal Image Loader. The
 * loader's completion callback records the loaded URL on the cover so that a rebind with the same
 * URL skips reloading.
 */
package com.velrarel.ui.view;

import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.velrarel.AppContext;
import com.velrarel.ILibrary;
import com.velrarel.R;
import com.velrarel.cloud.model.Book;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.List;

public class BooksAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Item kinds reported by AdapterItem.getViewType; TYPE_BOOK itself never becomes a view type
     * because getItemViewType replaces it.
     */
    public static final int TYPE_BOOK = 0, TYPE_HEADER = 1;
    /**
     * Used only as view types for book rows, in list or grid layout.
     */
    private static final int TYPE_BOOK_LIST = 2, TYPE_BOOK_GRID = 3;

    /**
     * Read on every getItemViewType and bind call, so a change affects only rows that are created
     * or bound afterwards.
     */
    private boolean showAsList = true;
    private boolean showSubscriptionBadge = true;
    /**
     * Held by reference as passed to setData; null counts as an empty adapter in getItemCount.
     */
    private List<AdapterItem> dataSet;

    private View.OnLongClickListener longClickListener;
    /**
     * Shared by the book rows and the header's more button. It is read when a holder is created,
     * so setting it after rows exist does not reach those rows; the long-click listener behaves
     * the same way.
     */
    protected View.OnClickListener clickListener;
    /**
     * Unlike the other two listeners, this one is looked up at click time, so it can be set or
     * replaced after rows are created.
     */
    private View.OnClickListener btnInfoOnClick;

    private ImageLoadingListener imageLoadingListener = new ImageLoadingListener() {
        @Override
        public void onLoadingStarted(String imageUri, View view) {

        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            // The tag becomes the URL of the last completed load, and setBookViewHolder compares
            // against it to skip reloading the same cover; failed or cancelled loads do not set
            // it.
            view.setTag(imageUri);
        }

        @Override
        public void onLoadingCancelled(String imageUri, View view) {

        }
    };

    /**
     * Only stores the flag; this method sends no change notification, so visible rows keep their
     * old layout until the adapter is notified.
     */
    public void setLayoutType(boolean showAsList) {
        this.showAsList = showAsList;
    }

    public void setData(List<AdapterItem> list) {
        // Stored as given, not copied, and no change notification is sent.
        dataSet = list;
    }

    public List<AdapterItem> getDataSet() {
        return dataSet;
    }

    public void setShowSubscriptionBadge(boolean show) {
        showSubscriptionBadge = show;
    }

    public AdapterItem getItem(int position) {
        return dataSet.get(position);
    }

    public void setItemClickListener(View.OnClickListener listener) {
        clickListener = listener;
    }

    public void setItemLongClickListener(View.OnLongClickListener listener) {
        longClickListener = listener;
    }

    public void setBtnInfoOnClick(View.OnClickListener click) {
        btnInfoOnClick = click;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Tint for the download spinner in both book layouts.
        int primaryColor = ContextCompat.getColor(parent.getContext(), R.color.primary_dark);

        switch (viewType) {
            case TYPE_HEADER:
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_books_header, parent, false);
                // The more button shares the item click listener; onBindViewHolder sets its tag to
                // the header's groupId so the listener can tell the groups apart.
                view.findViewById(R.id.b_more).setOnClickListener(clickListener);
                return new BooksAdapter.HeaderHolder(view);
            case TYPE_BOOK_LIST: {
                View itemList = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_book_list, parent, false);

                // colorize indeterminate progressbar
                ProgressBar progress = ((ProgressBar) itemList.findViewById(R.id.pb_book_downloading));
                progress.getIndeterminateDrawable().setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);

                // selector background for pre-KitKat devices
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                    itemList.setBackgroundResource(R.drawable.selector_book);
                }

                itemList.setOnClickListener(clickListener);
                itemList.setOnLongClickListener(longClickListener);

                // Forwards the whole item view rather than the button, so the info handler
                // receives the same view the item click listener would.
                itemList.findViewById(R.id.btn_info).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if(btnInfoOnClick != null) {
                            btnInfoOnClick.onClick(itemList);
                        }
                    }
                });

                return new BooksAdapter.BookViewHolder(itemList);
            }
            case TYPE_BOOK_GRID: {
                View itemGrid = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_book_grid, parent, false);

                // colorize indeterminate progressbar
                ProgressBar progress = ((ProgressBar) itemGrid.findViewById(R.id.pb_book_downloading));
                progress.getIndeterminateDrawable().setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);

                // selector background for pre-KitKat devices
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                    itemGrid.setBackgroundResource(R.drawable.selector_book);
                }

                itemGrid.setOnClickListener(clickListener);
                itemGrid.setOnLongClickListener(longClickListener);

                itemGrid.findViewById(R.id.btn_info).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if(btnInfoOnClick != null) {
                            btnInfoOnClick.onClick(itemGrid);
                        }
                    }
                });

                return new BooksAdapter.BookViewHolder(itemGrid);
            }
        }
        // Reached only for a view type that no case covers; TYPE_BOOK is one such type, and
        // getItemViewType never returns it.
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // TYPE_BOOK cannot arrive here because getItemViewType maps it to list or grid; its case
        // only breaks.
        switch (getItemViewType(position)) {
            case TYPE_BOOK:
                break;
            case TYPE_HEADER: {
                HeaderItem header = (HeaderItem) dataSet.get(position);
                BooksAdapter.HeaderHolder headerHolder = (BooksAdapter.HeaderHolder) holder;
                headerHolder.header.setText(header.label);
                headerHolder.bMore.setTag(header.groupId);
                // The button is hidden entirely, taking no space, when showMore is false.
                headerHolder.bMore.setVisibility(header.showMore ? View.VISIBLE : View.GONE);
                break;
            }
            case TYPE_BOOK_LIST:
            case TYPE_BOOK_GRID: {
                BookItem bookItem = (BookItem) dataSet.get(position);
                BooksAdapter.BookViewHolder bookHolder = (BooksAdapter.BookViewHolder) holder;

                setBookViewHolder(bookHolder, bookItem);
                break;
            }
        }
    }

    private void setBookViewHolder(BookViewHolder holder, BookItem bookItem) {
        // show download progress and file marker if exists
        holder.progress.setVisibility(AppContext.getBookFilesManager().isDownloading(bookItem.book) ? View.VISIBLE : View.GONE);

        // The on-device badge shows when either file variant, the one returned for flag true or
        // the one for false, exists on disk.
        boolean isExists = AppContext.getBookFilesManager().getBookFile(bookItem.book, true).exists() ||
                AppContext.getBookFilesManager().getBookFile(bookItem.book, false).exists();
        holder.badgeSaved.setVisibility(isExists ? View.VISIBLE : View.GONE);

        // show sample or subscription marker
        switch (bookItem.type) {
            // Each known type sets both badges; any other type value leaves them as the recycled
            // holder last had them.
            case ILibrary.BOOK_TYPE_PURCHASED:
                holder.badgeSample.setVisibility(View.GONE);
                holder.badgeSubscription.setVisibility(View.GONE);
                break;
            case ILibrary.BOOK_TYPE_SUBSCRIPTION:
                holder.badgeSample.setVisibility(View.GONE);
                holder.badgeSubscription.setVisibility(View.VISIBLE);
                break;
            case ILibrary.BOOK_TYPE_SAMPLE:
                holder.badgeSample.setVisibility(View.VISIBLE);
                holder.badgeSubscription.setVisibility(View.GONE);
                break;
        }

        // Applied after the switch so it overrides the type, e.g. a BOOK_TYPE_SUBSCRIPTION item
        // shows no badge when this is false.
        if(!showSubscriptionBadge) {
            holder.badgeSubscription.setVisibility(View.GONE);
        }

        // if book in list mode
        if (showAsList) {
            // Only list rows get text; grid cells are bound with the cover and badges alone.
            holder.title.setText(bookItem.book.title);
            holder.author.setText(bookItem.book.author);
            holder.description.setText(bookItem.book.description);

        }

        // load book image
        if(!TextUtils.equals((String) holder.cover.getTag(), bookItem.book.imageUrl)) {
            // Cleared while this load runs, so a rebind to the image shown before loads it again
            // and this load does not end up in that row.
            holder.cover.setTag(null);
            // Passes the shared listener so the cover's tag is written once this load completes.
            ImageLoader.getInstance().displayImage(bookItem.book.imageUrl, holder.cover, imageLoadingListener);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Non-book items keep their own type, while a BookItem becomes a list or grid type; e.g. a
        // HeaderItem gives 1, and a BookItem with showAsList false gives 3.
        return dataSet.get(position).getViewType() != TYPE_BOOK ? dataSet.get(position).getViewType() :
                showAsList ? TYPE_BOOK_LIST : TYPE_BOOK_GRID;
    }

    @Override
    public int getItemCount() {
        return dataSet != null ? dataSet.size() : 0;
    }

    /**
     * Looks up the header label and its more button once per inflated view.
     */
    static class HeaderHolder extends RecyclerView.ViewHolder {
        protected TextView header;
        protected Button bMore;

        public HeaderHolder(View view) {
            super(view);
            header = (TextView) view.findViewById(R.id.tv_header);
            bMore = (Button) view.findViewById(R.id.b_more);
        }
    }

    /**
     * Caches every view a book row binds; title, author and description are written only in list
     * mode.
     */
    static class BookViewHolder extends RecyclerView.ViewHolder {
        protected ImageView cover;
        protected View badgeSaved, badgeSample, badgeSubscription;
        protected View progress;
        protected TextView title, author;
        protected TextView description;


        public BookViewHolder(View view) {
            super(view);
            cover = (ImageView) view.findViewById(R.id.cover_image);

            badgeSaved = view.findViewById(R.id.badge_on_device);
            badgeSample = view.findViewById(R.id.badge_sample);
            badgeSubscription = view.findViewById(R.id.badge_subscription);
            progress = view.findViewById(R.id.progress);

            title = (TextView) view.findViewById(R.id.tv_title);
            author = (TextView) view.findViewById(R.id.tv_author);
            description = (TextView) view.findViewById(R.id.tv_description);
        }
    }


    /**
     * Each item reports TYPE_BOOK, TYPE_HEADER or another type of its own; getItemViewType passes
     * any non-book value through unchanged.
     */
    public static interface AdapterItem {
        public int getViewType();
    }

    public static class HeaderItem implements AdapterItem {
        public final String label, groupId;
        public final boolean showMore;

        /**
         * The first argument becomes groupId, which onBindViewHolder uses as the more button's
         * tag.
         */
        public HeaderItem(String id, String label, boolean showMore) {
            this.label = label;
            this.showMore = showMore;
            groupId = id;
        }

        @Override
        public int getViewType() {
            return TYPE_HEADER;
        }
    }

    public static class BookItem implements AdapterItem {
        public final Book book;
        /**
         * Matched against ILibrary's purchased, subscription and sample constants to choose which
         * badges show.
         */
        public final int type;

        public BookItem(Book book, int type) {
            this.book = book;
            this.type = type;
        }

        @Override
        public int getViewType() {
            return TYPE_BOOK;
        }
    }
}
