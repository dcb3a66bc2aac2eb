/*
 * Lists the chapters of a publication passed whole in the fragment arguments, using its table of
 * contents or, when that is empty, its reading order. Each row shows the link's title or, lacking
 * one, its href, and a row's position indexes back into the same link list. Choosing a row ends
 * the host activity with an OK result whose "chapter_selected" extra holds that link's href.
 */
package com.gallelio.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.gallelio.GalleLio;
import com.gallelio.tracking.ITracker;

import org.readium.r2.shared.Link;
import org.readium.r2.shared.Publication;

import java.util.ArrayList;
import java.util.List;

/**
 * The publication's table of contents (its reading order when it has none); a choice goes back to
 * the reader as "chapter_selected".
 */
public class TableOfContentFragment extends Fragment {

    private static final String KEY_PUBLICATION = "publication";
    private static final String KEY_SELECTED_HREF = "selected_href";
    private static final String KEY_BOOK_TITLE = "book_title";

    public static TableOfContentFragment newInstance(Publication publication, String selectedHref, String bookTitle) {
        Bundle args = new Bundle();
        // The publication goes in as a Serializable and is cast back from the same key in
        // onCreateView.
        args.putSerializable(KEY_PUBLICATION, publication);
        args.putString(KEY_SELECTED_HREF, selectedHref);
        args.putString(KEY_BOOK_TITLE, bookTitle);
        TableOfContentFragment fragment = new TableOfContentFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Publication publication = (Publication) getArguments().getSerializable(KEY_PUBLICATION);
        // The click handler maps a row position straight to links.get(position), so the titles
        // must be built from this same list in the same order.
        final List<Link> links = publication.getTableOfContents().isEmpty()
                ? publication.getReadingOrder() : publication.getTableOfContents();
        List<String> titles = new ArrayList<>();
        for (Link link : links) {
            // A link with href "ch03.xhtml" and no title is shown as "ch03.xhtml", so no row is
            // blank.
            titles.add(link.getTitle() != null ? link.getTitle() : link.getHref());
        }
        ListView list = new ListView(getActivity());
        list.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, titles));
        list.setOnItemClickListener((parent, view, position, id) -> {
            Intent intent = new Intent();
            intent.putExtra("type", "chapter_selected");
            intent.putExtra("chapter_selected", links.get(position).getHref());
            getActivity().setResult(Activity.RESULT_OK, intent);
            getActivity().finish();
        });
        // Tracked only when there is no saved state, so recreating the view does not count a
        // second visit.
        if (savedInstanceState == null) {
            GalleLio.get().getTracker().trackScreen(getActivity(), ITracker.SCRN_BOOK_CONTENTS);
        }
        return list;
    }
}
