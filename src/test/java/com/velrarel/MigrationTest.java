/*
 * Checks that the reading position, bookmarks and highlights kept in a book's legacy preferences
 * move into the reader's database when the book is first opened. The test writes the legacy file
 * and scripts, through ScriptedWebView, the answers the page returns to the location scripts.
 * Opening the book must then start MigrationDialogActivity first; once it finishes, the reader
 * opens and the legacy data is gone.
 */
package com.velrarel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.SharedPreferences;

import com.gallelio.GalleLio;
import com.gallelio.db.AppDatabase;
import com.gallelio.db.entity.Bookmark;
import com.gallelio.db.entity.Highlight;
import com.gallelio.ui.activity.FolioActivity;
import com.velrarel.model.BookId;
import com.velrarel.ui.activity.MigrationDialogActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/**
 * The ScriptedWebView shadow hands back the results placed in ANSWERS for scripts beginning with
 * each key.
 */
@Config(shadows = ScriptedWebView.class)
public class MigrationTest extends AppTest {

    /**
     * Builds a locator JSON string from the given CFI and text content; every other field is
     * fixed.
     */
    private static String locator(String cfi, String text) {
        return "{\"locations\":{\"cfi\":\"" + cfi + "\"},\"text\":{\"before\":\"\",\"highlight\":\"i\",\"after\":\"\"},"
                + "\"title\":\"\",\"cfiTextContent\":\"" + text + "\"}";
    }

    @Test
    public void legacyDataIsMigratedThroughTheServerThenTheBookOpens() throws Exception {
        signIn();
        File book = download("4", false);
        String path = book.getPath();
        // The legacy file is named by the hex hash of the book path minus its last five
        // characters, the length of .epub.
        SharedPreferences legacy = app.getSharedPreferences(Integer.toHexString(path.substring(0, path.length() - 5).hashCode()), 0);
        // Legacy state: position at index 1, offset 5; three bookmarks, two at index 2 and one at
        // index 7; and two highlights at index 0.
        legacy.edit().putInt("index:", 1).putInt("offset:", 5)
                .putStringSet("bookmarks", new HashSet<>(Arrays.asList("{\"index\":2,\"position\":3}", "{\"index\":2,\"position\":9}", "{\"index\":7,\"position\":1}")))
                .putString("highlights", "[{\"displayText\":\"oaks were\",\"index\":0,\"start\":4},{\"displayText\":\"abc\",\"index\":0,\"start\":1}]")
                .commit();

        // The page's answers: each "i" of the chapter, the body, the highlight's range.
        ScriptedWebView.ANSWERS.put("javascript:getLocatorsUsingWindowFind", "[" + locator("/4/2/1:1", "first i") + ","
                + locator("/4/2/1:9", "second i") + "," + locator("/4/4/1:2", "third i") + "]");
        ScriptedWebView.ANSWERS.put("javascript:getHtmlBodyLocator", locator("/4", "body"));
        ScriptedWebView.ANSWERS.put("javascript:getHighlightsUsingWindowFind", "[{\"locations\":{\"cfi\":\"/4/2/1:4\"}}]");
        // The page's range answer carries a type prefix. The stored range later differs from it in
        // the second field, so migration rewrites the range rather than copying it.
        ScriptedWebView.ANSWERS.put("javascript:if(typeof ssReader", "\"type:textContent|12$0$1$highlight_yellow$\"");
        Utils.openBook(new OpenBookData("4", "", "", "", path, false));
        Intent migration = nextStartedActivity();
        assertEquals(MigrationDialogActivity.class.getName(), migration.getComponent().getClassName());
        MigrationDialogActivity activity = Robolectric.buildActivity(MigrationDialogActivity.class, migration).setup().get();
        // The dialog finishes on its own when migration is done, and only after that is the reader
        // started.
        waitFor(activity::isFinishing);
        String bookId = new BookId("4", false).toString();
        AppDatabase db = GalleLio.get().getAppDb();
        assertEquals(1, db.readLocatorDao().find(bookId).getFolioReadLocator().spineIndex);
        List<Bookmark> bookmarks = db.bookmarkDao().get(bookId);
        // The three legacy bookmarks become two, and of the two highlights only the one with "oaks
        // were" is kept.
        assertEquals(2, bookmarks.size());
        assertEquals(2, bookmarks.get(0).spineIndex);
        List<Highlight> highlights = db.highlightDao().get(bookId);
        assertEquals(1, highlights.size());
        assertEquals("oaks were", highlights.get(0).text);
        assertEquals("12$21$1$highlight_yellow$", highlights.get(0).rangy);
        assertEquals(FolioActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
        // The legacy file is emptied and isDataToMigrate now reports nothing to do, so a second
        // opening goes straight to the reader.
        assertTrue(legacy.getAll().isEmpty());
        assertFalse(MigrationDialogActivity.Companion.isDataToMigrate(app, path));
    }
}
