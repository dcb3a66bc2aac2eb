/*
 * Exercises the book reader end to end. A signed-in user downloads book 4, Utils.openBook starts
 * FolioActivity, and the tests drive the reader through menu items, the settings popup and the
 * page last loaded into its WebView. They check that the reading position, the per-book page
 * counts and the reader settings are kept in the app database or saved config. These must outlast
 * closing the reader or restarting the app, and deleting the book must remove both its file and
 * its counts.
 */
package com.velrarel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.gallelio.ColorScheme;
import com.gallelio.GalleLio;
import com.gallelio.util.AppUtil;
import com.gallelio.ui.activity.FolioActivity;
import com.velrarel.model.BookId;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.net.URL;
import java.time.Duration;
import java.util.Scanner;

public class ReaderTest extends AppTest {

    /** The reader's "Next" action. */
    static final int NEXT = 4;

    /**
     * Each test sets this from download before calling open, which reads its path, so open must
     * follow download.
     */
    private File book;

    /**
     * Counts the page_count rows stored for one book id without reading them; try-with-resources
     * closes the cursor.
     */
    private static int pageCounts(String bookId) {
        try (Cursor rows = GalleLio.get().getAppDb().query("SELECT * FROM page_count WHERE bookId = ?", new Object[]{bookId})) {
            return rows.getCount();
        }
    }

    private ActivityController<FolioActivity> open() {
        // Moves the clock past the two-second guard against repeated opens, so a second open in
        // the same test is not dropped.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(3));
        Utils.openBook(new OpenBookData("4", "Zanavykų kronika", "", "", book.getPath(), false));
        // openBook only starts the reader intent, and Robolectric does not launch started
        // activities. The intent is captured here and the activity is built from it by hand.
        Intent reader = nextStartedActivity();
        return Robolectric.buildActivity(FolioActivity.class, reader).setup();
    }

    private static String page(FolioActivity activity) {
        // Returns the HTML last handed to the reader's WebView through loadDataWithBaseURL, which
        // is the chapter shown now.
        return shadowOf(find(activity.getWindow().getDecorView(), WebView.class)).getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void aBookOpensAtItsFirstChapterThenWhereTheReaderLeftIt() throws Exception {
        signIn();
        book = download("4", false);
        ActivityController<FolioActivity> reader = open();
        assertTrue(page(reader.get()).contains("The oaks were older than the village"));
        String bookId = new BookId("4", false).toString();

        // Two Next actions move from the first chapter to spine index 2, which the locator check
        // after reopening expects.
        shadowOf(reader.get()).clickMenuItem(NEXT);
        shadowOf(reader.get()).clickMenuItem(NEXT);
        assertTrue(page(reader.get()).contains("When evening came"));
        reader.get().finish();
        // The reader is closed fully before reopening, so the reopened reader must get its
        // position back from the database.
        reader.pause().stop().destroy();

        ActivityController<FolioActivity> again = open();
        assertTrue(page(again.get()).contains("When evening came"));
        assertEquals(2, GalleLio.get().getAppDb().readLocatorDao().find(bookId).getFolioReadLocator().spineIndex);

        // This open follows the previous one without moving the clock, so the repeat guard ignores
        // it.
        Utils.openBook(new OpenBookData("4", "", "", "", book.getPath(), false));
        assertNull("a second tap within 2 s opens nothing", nextStartedActivity());
    }

    @Test
    public void theServerServesTheBooksResourcesAndPageCountsGoWithTheBook() throws Exception {
        signIn();
        book = download("4", false);
        ActivityController<FolioActivity> reader = open();
        String bookId = new BookId("4", false).toString();
        // Opening the book stored three page_count rows for it.
        assertEquals(3, pageCounts(bookId));

        // The base URL points at the server that serves the book's resources; fetching it must
        // return the same chapter text.
        String base = shadowOf(find(reader.get().getWindow().getDecorView(), WebView.class)).getLastLoadDataWithBaseURL().baseUrl;
        // With \A as the delimiter, next() returns the whole stream as one token.
        try (Scanner page = new Scanner(new URL(base).openStream(), "UTF-8").useDelimiter("\\A")) {
            assertTrue(page.next().contains("The oaks were older than the village"));
        }

        reader.get().finish();
        reader.pause().stop().destroy();
        // Deleting the library entry at index 3 must remove both the book file and its page
        // counts.
        Utils.deleteBook(AppContext.getLibraryStorage().getBooksList().get(3), false);
        assertFalse(book.exists());
        assertEquals(0, pageCounts(bookId));
    }

    @Test
    public void theSettingsPopupChangesFontSizeSchemeAndBrightnessAndKeepsThem() throws Exception {
        signIn();
        book = download("4", false);
        ActivityController<FolioActivity> reader = open();
        // Menu item 2 opens the settings popup, which is then taken as the app's latest popup
        // window.
        shadowOf(reader.get()).clickMenuItem(2);
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        ViewGroup settings = (ViewGroup) popup.getContentView();

        TextView smaller = settings.findViewById(R.id.btn_smaller_font);
        TextView bigger = settings.findViewById(R.id.btn_bigger_font);
        TextView size = settings.findViewById(R.id.text_font_size);
        // Six presses reach the largest size, 25, where the bigger button becomes disabled.
        for (int i = 0; i < 6; i++) {
            bigger.performClick();
        }
        assertEquals("25", size.getText().toString());
        assertFalse(bigger.isEnabled());
        // Eight presses reach the smallest size, 13, where the smaller button becomes disabled.
        for (int i = 0; i < 8; i++) {
            smaller.performClick();
        }
        assertEquals("13", size.getText().toString());
        assertFalse(smaller.isEnabled());
        // The page is reloaded asynchronously, so the test waits for the new size to appear in its
        // CSS.
        waitFor(() -> page(reader.get()).contains("font-size: 13px"));

        ((ViewGroup) settings.findViewById(R.id.fonts_container)).getChildAt(2).performClick();
        settings.findViewById(R.id.btn_night_mode).performClick();
        settings.findViewById(R.id.btn_brightness_mode).performClick();
        // Night mode must show both in the page CSS and in the background colour of the activity's
        // content.
        waitFor(() -> page(reader.get()).contains("background: #1e1e1e"));
        ViewGroup content = reader.get().findViewById(android.R.id.content);
        assertEquals(ContextCompat.getColor(app, R.color.bg_color_night), ((ColorDrawable) content.getChildAt(0).getBackground()).getColor());
        // Leaving system brightness sets the window to a fixed brightness of 0.5.
        assertEquals(0.5f, reader.get().getWindow().getAttributes().screenBrightness, 0.001f);

        // After restartApp the checks read the saved config, so they show what was persisted
        // rather than what the screen held.
        restartApp();
        assertEquals(3, AppUtil.getSavedConfig(app).getFont());
        assertEquals(0, AppUtil.getSavedConfig(app).getFontSize());
        assertEquals(ColorScheme.NIGHT, AppUtil.getSavedConfig(app).getColorScheme());
        assertFalse(AppUtil.getSavedConfig(app).isSystemBrightness());
    }
}
