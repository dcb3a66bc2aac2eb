/*
 * Shows one book's highlights, read from the app database once in onCreate using the book id that
 * newInstance puts in the arguments. That list field is the only source for the adapter's count
 * and rows, and a long press changes it in place together with the database. A tap ends the host
 * activity with an OK result carrying a type and the highlight's index. The screen view is tracked
 * only when the fragment is not being restored.
 */
package com.gallelio.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.gallelio.GalleLio;
import com.gallelio.R;
import com.gallelio.db.entity.Highlight;
import com.gallelio.tracking.ITracker;
import com.gallelio.util.Preconditions;

import java.text.SimpleDateFormat;
import java.util.List;

/**
 * The book's highlights; a tap goes back to the reader at the highlight's chapter
 * ("highlight_selected"), a long press deletes it.
 */
public class HighlightFragment extends Fragment {

    private static final String KEY_BOOK_ID = "book_id";
    private static final String KEY_BOOK_TITLE = "book_title";

    /**
     * Filled in onCreate, before onCreateView reads it; the adapter and the long-press handler
     * share this list, so a removal here changes what the adapter reports.
     */
    private List<Highlight> highlights;

    public static HighlightFragment newInstance(String bookId, String bookTitle) {
        Bundle args = new Bundle();
        args.putString(KEY_BOOK_ID, bookId);
        args.putString(KEY_BOOK_TITLE, bookTitle);
        HighlightFragment fragment = new HighlightFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are set only by newInstance; a missing book id makes checkNotNull throw
        // instead of querying with null.
        highlights = GalleLio.get().getAppDb().highlightDao().get(Preconditions.checkNotNull(getArguments().getString(KEY_BOOK_ID)));
        // A restored fragment has a saved state, so the screen is tracked once per fresh opening
        // and not again on rotation.
        if (savedInstanceState == null) {
            GalleLio.get().getTracker().trackScreen(getActivity(), ITracker.SCRN_BOOK_HIGHLIGHTS);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_bookmarks, container, false);
        final TextView textNoContent = view.findViewById(R.id.text_no_content);
        // The empty-state text is visible only when there are no highlights, and it is updated
        // again after each deletion.
        textNoContent.setVisibility(highlights.isEmpty() ? View.VISIBLE : View.GONE);
        RecyclerView recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Renders two-digit day, short month name, a comma, four-digit year, then a bar and
        // 24-hour hours and minutes.
        final SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM, yyyy | HH:mm");
        recyclerView.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_bookmark, parent, false)) {
                };
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
                final Highlight highlight = highlights.get(position);
                ((TextView) holder.itemView.findViewById(R.id.text_page_text)).setText(highlight.text);
                ((TextView) holder.itemView.findViewById(R.id.text_date)).setText(dateFormat.format(highlight.created));
                // The result carries "type" set to "highlight_selected" and the highlight's index
                // as extras; finish then hands control back to the launching screen.
                holder.itemView.setOnClickListener(v -> {
                    Intent intent = new Intent();
                    intent.putExtra("type", "highlight_selected");
                    intent.putExtra("highlight_index", highlight.index);
                    getActivity().setResult(Activity.RESULT_OK, intent);
                    getActivity().finish();
                });
                holder.itemView.setOnLongClickListener(v -> {
                    // The row is deleted by uid from the database first, then the same object is
                    // removed from the shared list, so getItemCount and the empty text both
                    // reflect the deletion before the list is redrawn.
                    GalleLio.get().getAppDb().highlightDao().deleteByUid(highlight.uid);
                    highlights.remove(highlight);
                    textNoContent.setVisibility(highlights.isEmpty() ? View.VISIBLE : View.GONE);
                    notifyDataSetChanged();
                    // Returning true consumes the long press, so no click follows it.
                    return true;
                });
            }

            @Override
            public int getItemCount() {
                return highlights.size();
            }
        });
        return view;
    }
}
