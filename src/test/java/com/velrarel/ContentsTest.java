/*
 * Walks a downloaded book from the reader into the contents screen and back: a chapter from the
 * table of contents, a bookmark and a highlight each move the reader to their chapter, a long
 * press on a bookmark opens a menu whose first item deletes it, and a long press on a highlight
 * deletes it at once. The field reader holds the open FolioActivity across steps, and
 * contentsIntent holds the last contents launch so its result can be handed back. Each move is
 * checked through the read locator the reader saves in its database, not through its views.
 */
package com.velrarel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.gallelio.GalleLio;
import com.gallelio.db.entity.Bookmark;
import com.gallelio.db.entity.Highlight;
import com.gallelio.ui.activity.ContentHighlightActivity;
import com.gallelio.ui.activity.FolioActivity;
import com.velrarel.model.BookId;

import org.junit.Test;
import org.readium.r2.shared.Locations;
import org.robolectric.Robolectric;

import java.io.File;
import java.util.Date;

public class ContentsTest extends AppTest {

    private FolioActivity reader;
    private Intent contentsIntent;

    private ContentHighlightActivity contents(int tab) {
        // The reader's menu item with id 1 starts the contents screen; that launch is only
        // recorded, so it is built here from the recorded intent.
        shadowOf(reader).clickMenuItem(1);
        Intent intent = contentsIntent = nextStartedActivity();
        assertEquals(ContentHighlightActivity.class.getName(), intent.getComponent().getClassName());
        ContentHighlightActivity activity = Robolectric.buildActivity(ContentHighlightActivity.class, intent).setup().get();
        ((ViewPager) activity.findViewById(R.id.view_pager)).setCurrentItem(tab);
        // Idling runs the pager's pending work so the chosen tab's page exists before it is
        // searched.
        shadowOf(activity.getMainLooper()).idle();
        return activity;
    }

    private void returnToReader(ContentHighlightActivity contents) {
        assertTrue(contents.isFinishing());
        // Hands the contents screen's result intent to the reader as the system would, which moves
        // the reader to the chosen place.
        shadowOf(reader).receiveResult(contentsIntent, Activity.RESULT_OK, shadowOf(contents).getResultIntent());
    }

    /** The chapter the reader shows, as it saves it. */
    private int chapter() {
        // Book 4's full file, as BookId("4", false), is the key the reader saves its locator
        // under.
        return GalleLio.get().getAppDb().readLocatorDao().find(new BookId("4", false).toString()).getFolioReadLocator().spineIndex;
    }

    private RecyclerView list(ContentHighlightActivity activity, int tab) {
        ViewPager pager = activity.findViewById(R.id.view_pager);
        // The pager keeps only the current page and its neighbours: on tab 1 all three pages exist
        // and the index is the tab, on tab 2 page 0 is gone and the bookmarks page is child 1.
        return pager.getChildAt(pager.getChildCount() == 3 ? tab : tab - 1).findViewById(R.id.recycler_view);
    }

    @Test
    public void contentsHighlightsAndBookmarksTakeTheReaderThereAndLongPressDeletes() throws Exception {
        signIn();
        File book = download("4", false);
        String bookId = new BookId("4", false).toString();
        // The bookmark points at spine index 2 and the highlight at spine index 1, so each jump
        // can be told apart from the other.
        GalleLio.get().getAppDb().bookmarkDao().insert(new Bookmark(bookId, new Date(0), 2, "/OEBPS/chapter3.xhtml", new Locations(), "Evening bookmark"));
        GalleLio.get().getAppDb().highlightDao().insert(new Highlight(bookId, "the oaks", new Date(0), "highlight_yellow", 1, "full_4$/OEBPS/chapter2.xhtml", "1$9"));
        Utils.openBook(new OpenBookData("4", "", "", "", book.getPath(), false));
        // openBook starts the reader through an intent that is only recorded, so the reader is
        // built from it.
        reader = Robolectric.buildActivity(FolioActivity.class, nextStartedActivity()).setup().get();

        ContentHighlightActivity toc = contents(0);
        // The table of contents tab is itself a ListView, the first child of the pager.
        ListView chapters = (ListView) ((ViewPager) toc.findViewById(R.id.view_pager)).getChildAt(0);
        assertEquals("Noon", chapters.getAdapter().getItem(1));
        chapters.performItemClick(null, 1, 1);
        returnToReader(toc);
        assertEquals(1, chapter());

        ContentHighlightActivity bookmarks = contents(2);
        View bookmark = row(list(bookmarks, 2), "Evening bookmark");
        // The bookmark's date is Date(0), so the row shows the epoch in the screen's date format.
        assertEquals("01 Jan, 1970 | 00:00", ((TextView) bookmark.findViewById(R.id.text_date)).getText().toString());
        bookmark.performClick();
        returnToReader(bookmarks);
        assertEquals(2, chapter());

        bookmarks = contents(2);
        row(list(bookmarks, 2), "Evening bookmark").performLongClick();
        // The long press opens a popup window whose content holds the menu list; its first item
        // deletes the bookmark.
        ListView menu = find(shadowOf(app).getLatestPopupWindow().getContentView(), ListView.class);
        menu.performItemClick(null, 0, 0);
        assertTrue(GalleLio.get().getAppDb().bookmarkDao().get(bookId).isEmpty());

        ContentHighlightActivity highlights = contents(1);
        RecyclerView highlightList = list(highlights, 1);
        row(highlightList, "the oaks").performClick();
        returnToReader(highlights);
        assertEquals(1, chapter());

        highlights = contents(1);
        highlightList = list(highlights, 1);
        row(highlightList, "the oaks").performLongClick();
        // Checked right after the long press, with no menu in between, unlike the bookmark.
        assertTrue(GalleLio.get().getAppDb().highlightDao().get(bookId).isEmpty());
        // With the only highlight gone, the no-content text in the list's parent shows.
        assertEquals(View.VISIBLE, ((View) highlightList.getParent()).findViewById(R.id.text_no_content).getVisibility());
    }
}
