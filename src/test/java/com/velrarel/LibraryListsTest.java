/*
 * Checks the main screen's sort and view-mode menu items and its genre filter, all through the
 * real activity and list. chooseMenuItem dispatches through onMenuItemSelected with the
 * options-panel feature, so the activity's own menu handling runs. Each change is awaited in the
 * list's shown titles and read back from the stored preferences. filterRow locates the genre
 * filter row among the rows currently attached to the list.
 */
package com.velrarel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velrarel.ui.activity.MainActivity;
import com.velrarel.ui.fragment.FilterSelectionFragmentDialog;
import com.velrarel.ui.fragment.LibraryFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;

import java.util.Arrays;

public class LibraryListsTest extends AppTest {

    private MainActivity activity;

    private RecyclerView list() {
        return activity.findViewById(R.id.rv_books);
    }

    private void chooseMenuItem(int id) {
        Menu menu = shadowOf(activity).getOptionsMenu();
        activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(id));
    }

    @Test
    public void myBooksSortFiveWaysAndSwitchBetweenListAndGrid() throws Exception {
        signIn();
        AppContext.getAppPrefs().setLastTab(AppPrefs.TAB_MY_BOOKS);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The list fills only after the sign-in sync, so the test waits for both books before
        // checking their order.
        waitFor(() -> shown(list()).size() == 2);
        assertEquals(Arrays.asList("Ąžuolų šnaresys", "Eilės vakarui"), shown(list()));

        // Each sort choice both reorders the list and is saved as the sort type.
        chooseMenuItem(R.id.action_sort_title_z_a);
        waitFor(() -> shown(list()).equals(Arrays.asList("Eilės vakarui", "Ąžuolų šnaresys")));
        assertEquals(AppPrefs.SortType.TITLE_Z_A, AppContext.getAppPrefs().getSortType());
        chooseMenuItem(R.id.action_sort_author_a_z);
        // For these two books, author A to Z gives the same order as title A to Z.
        waitFor(() -> shown(list()).equals(Arrays.asList("Ąžuolų šnaresys", "Eilės vakarui")));
        chooseMenuItem(R.id.action_sort_author_z_a);
        waitFor(() -> shown(list()).equals(Arrays.asList("Eilės vakarui", "Ąžuolų šnaresys")));
        // Title A to Z puts Ą before E, which a plain code-point comparison would not do (U+0104
        // comes after U+0045), so the comparison must order by letter.
        chooseMenuItem(R.id.action_sort_title_a_z);
        waitFor(() -> shown(list()).equals(Arrays.asList("Ąžuolų šnaresys", "Eilės vakarui")));
        // For most recent, only the saved preference is checked and no list order is asserted.
        chooseMenuItem(R.id.action_sort_most_recent);
        assertEquals(AppPrefs.SortType.MOST_RECENT, AppContext.getAppPrefs().getSortType());
        // A bare menu item carrying the logout id is not handled here and returns false, so other
        // handlers can take the event.
        assertFalse("another screen's item is left to others",
                activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(R.id.action_logout)));

        // The view-mode item switches between grid and list layout managers and saves the choice;
        // two presses return to the list.
        chooseMenuItem(R.id.action_change_view_mode);
        assertTrue(list().getLayoutManager() instanceof GridLayoutManager);
        assertFalse(AppContext.getAppPrefs().isBooksShownAsList());
        chooseMenuItem(R.id.action_change_view_mode);
        assertFalse(list().getLayoutManager() instanceof GridLayoutManager);
        assertTrue(AppContext.getAppPrefs().isBooksShownAsList());
    }

    @Test
    public void genresChosenInTheDialogFilterMySubscriptionAndChipsRemoveThem() throws Exception {
        signIn();
        // Waiting for a subscription id makes the library tab open with the user's subscription
        // block first.
        waitFor(() -> AppContext.getUserPrefs().getSubscriptionId() != null);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        String mySubscription = "# " + app.getString(R.string.my_subscription);
        waitFor(() -> shown(list()).subList(0, 3).equals(Arrays.asList(mySubscription, "[genres]", "# New this month")));

        filterRow().findViewById(R.id.b_add_genres).performClick();
        // Idling the main looper runs the pending fragment transaction, so the dialog can be found
        // by its tag.
        shadowOf(activity.getMainLooper()).idle();
        LibraryFragment library = (LibraryFragment) activity.getSupportFragmentManager().findFragmentByTag(LibraryFragment.TAG);
        // The genre dialog is held by the library fragment's child manager, not by the activity's
        // manager.
        DialogFragment dialog = (DialogFragment) library.getChildFragmentManager().findFragmentByTag(FilterSelectionFragmentDialog.TAG);
        row((RecyclerView) dialog.getView().findViewById(R.id.rv_list), "History").performClick();
        // Choosing History saves id g3 and fills the subscription block with the two matching
        // books.
        assertEquals(Arrays.asList("g3"), AppContext.getUserPrefs().getSavedGenreIds());
        waitFor(() -> shown(list()).subList(0, 5).equals(Arrays.asList(mySubscription, "[genres]", "Čia ir dabar", "Zanavykų kronika", "# New this month")));

        ViewGroup chips = filterRow().findViewById(R.id.chips_genres);
        // Clicking the chip at index 1 removes the genre, which clears the saved ids and the
        // filtered books.
        chips.getChildAt(1).performClick();
        assertTrue(AppContext.getUserPrefs().getSavedGenreIds().isEmpty());
        waitFor(() -> shown(list()).subList(0, 3).equals(Arrays.asList(mySubscription, "[genres]", "# New this month")));
    }

    private View filterRow() {
        row(list(), "Čia ir dabar");
        // Only attached child views are scanned, so the filter row must be laid out at this
        // moment; otherwise the assertion error is thrown.
        for (int i = 0; i < list().getChildCount(); i++) {
            if (list().getChildAt(i).findViewById(R.id.b_add_genres) != null) {
                return list().getChildAt(i);
            }
        }
        throw new AssertionError("no genre filter row");
    }
}
