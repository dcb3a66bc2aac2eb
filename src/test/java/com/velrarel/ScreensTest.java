/*
 * Checks navigation and several simple screens: the drawer entries and search action in
 * MainActivity, the settings switch, the About text, search filtering, deep links and the More
 * button on library groups. Each case builds an activity with Robolectric, then either inspects
 * the intent it starts through nextStartedActivity or polls a RecyclerView with waitFor and shown
 * until asynchronously loaded data appears. In shown lists, group header rows start with "# ".
 */
package com.velrarel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.velrarel.ui.activity.AboutActivity;
import com.velrarel.ui.activity.AccountActivity;
import com.velrarel.ui.activity.BlockBooksActivity;
import com.velrarel.ui.activity.BookActivity;
import com.velrarel.ui.activity.LoginActivity;
import com.velrarel.ui.activity.MainActivity;
import com.velrarel.ui.activity.SearchActivity;
import com.velrarel.ui.activity.SettingsActivity;
import com.velrarel.ui.activity.SingleBlockBooksActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

public class ScreensTest extends AppTest {

    /**
     * Names the class an intent targets. It expects an explicit intent, since getComponent is null
     * for an implicit one.
     */
    private static String startedClass(Intent intent) {
        return intent.getComponent().getClassName();
    }

    private void chooseDrawerItem(MainActivity activity, int position) {
        // The drawer list is the second child of the DrawerLayout content view. Clicking an item
        // by position runs the list's item-click listener as a tap would.
        ListView drawer = (ListView) ((DrawerLayout) shadowOf(activity).getContentView()).getChildAt(1);
        drawer.performItemClick(null, position, position);
    }

    @Test
    public void theDrawerOpensEachScreenAndTheLibraryOpensSearch() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Position 1 leads to login while signed out and to the account screen after signIn, so
        // the same entry is chosen twice.
        chooseDrawerItem(activity, 1);
        assertEquals(LoginActivity.class.getName(), startedClass(nextStartedActivity()));
        chooseDrawerItem(activity, 2);
        assertEquals(SettingsActivity.class.getName(), startedClass(nextStartedActivity()));
        chooseDrawerItem(activity, 3);
        assertEquals(AboutActivity.class.getName(), startedClass(nextStartedActivity()));
        signIn();
        chooseDrawerItem(activity, 1);
        assertEquals(AccountActivity.class.getName(), startedClass(nextStartedActivity()));
        // The search action in the library menu starts SearchActivity.
        shadowOf(activity).clickMenuItem(R.id.action_search);
        assertEquals(SearchActivity.class.getName(), startedClass(nextStartedActivity()));
    }

    @Test
    public void settingsSwitchIsSavedAndReachesPush() {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        Switch push = activity.findViewById(R.id.switch_push_notifications);
        // Push notifications start enabled. One click turns them off, which is saved in app prefs
        // and shows up as NONE in the log under the Batch tag.
        assertTrue(push.isChecked());
        push.performClick();
        assertFalse(AppContext.getAppPrefs().getPushNotificationsEnabled());
        assertTrue(ShadowLog.getLogsForTag("Batch").toString().contains("[NONE]"));
    }

    @Test
    public void aboutShowsTheVersionAndUnlinksTheBookClub() {
        AboutActivity activity = Robolectric.buildActivity(AboutActivity.class).setup().get();
        TextView text = activity.findViewById(R.id.text);
        // The text opens with the version line and then the description.
        assertTrue(text.getText().toString().startsWith("Version 2.5 (39)\n\nBookshop lets you"));
        URLSpan[] links = ((Spanned) text.getText()).getSpans(0, text.length(), URLSpan.class);
        // Exactly one URL span is left, and it points at the help page, so no other part of the
        // text is linked.
        assertEquals(1, links.length);
        assertEquals("https://shop.example/help", links[0].getURL());
    }

    @Test
    public void searchIgnoresAccentsAndNeedsTwoCharacters() throws Exception {
        signIn();
        // Waits until the user sync has stored purchased books, so the My books section has
        // something to match.
        waitFor(() -> !AppContext.getUserPrefs().getPurchasedBooks().isEmpty());
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
        SearchView search = find(activity.getWindow().getDecorView(), SearchView.class);
        RecyclerView list = activity.findViewById(R.id.rv_books);
        search.setQuery("azuol", false);
        // The unaccented query "azuol" matches titles spelled with Lithuanian letters, both under
        // My books and under In store.
        waitFor(() -> shown(list).equals(Arrays.asList("# My books", "Ąžuolų šnaresys", "# In store", "Ąžuolų šnaresys", "Zanavykų kronika")));
        // A one-character query empties the results.
        search.setQuery("a", false);
        waitFor(() -> shown(list).isEmpty());
    }

    private void openLink(String link) {
        // Launches MainActivity with a VIEW intent, as a tapped link would; the activity it then
        // starts is left for nextStartedActivity.
        Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup();
    }

    @Test
    public void deepLinksOpenBooksAndBlocksWhateverTheHost() throws Exception {
        // A book link carries its id after /book/, and the id is passed on as book_id.
        openLink("https://shop.example/book/4");
        Intent book = nextStartedActivity();
        assertEquals(BookActivity.class.getName(), startedClass(book));
        assertEquals("4", book.getStringExtra("book_id"));

        // A block link also works on a custom scheme; the id is the path segment after block,
        // without the trailing slash.
        openLink("app://block/b2/");
        Intent block = nextStartedActivity();
        assertEquals(SingleBlockBooksActivity.class.getName(), startedClass(block));
        assertEquals("b2", block.getStringExtra("EXTRA_BLOCK_ID"));

        // A path the app does not handle ends in a toast instead of a started screen.
        openLink("https://shop.example/cart");
        assertEquals(app.getString(R.string.error_deep_link_not_supported), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void moreOnAGroupListsThatGroup() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView library = main.findViewById(R.id.rv_books);
        waitFor(() -> shown(library).contains("# Classics"));
        View header = row(library, "Classics");
        // The More button is hidden on the New this month group but shown on Classics.
        assertEquals(View.GONE, row(library, "New this month").findViewById(R.id.b_more).getVisibility());
        header.findViewById(R.id.b_more).performClick();
        Intent more = nextStartedActivity();
        assertEquals(BlockBooksActivity.class.getName(), startedClass(more));

        // BlockBooksActivity is built from the intent the More button started; it must load ten
        // books and use the group name as its title.
        BlockBooksActivity activity = Robolectric.buildActivity(BlockBooksActivity.class, more).setup().get();
        RecyclerView list = activity.findViewById(R.id.rv_books);
        waitFor(() -> shown(list).size() == 10);
        assertEquals("Classics", activity.getSupportActionBar().getTitle().toString());
    }
}
