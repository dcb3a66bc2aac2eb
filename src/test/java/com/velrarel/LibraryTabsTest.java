/*
 * Walks the main screen's tabs from signed out to signed in. Without a session the opening list
 * shows subscription blocks, where one book can appear in more than one block, and choosing tab 0
 * starts the login screen. After signIn, returning RESULT_OK for that login request switches to
 * the user's books, and tab 2 lists only the books that have a file on the device.
 */
package com.velrarel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.velrarel.ui.activity.LoginActivity;
import com.velrarel.ui.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.util.Arrays;

public class LibraryTabsTest extends AppTest {

    private MainActivity activity;

    private RecyclerView list() {
        return activity.findViewById(R.id.rv_books);
    }

    private void selectTab(int position) {
        ((TabLayout) activity.findViewById(R.id.tabs)).getTabAt(position).select();
    }

    @Test
    public void tabsShowSubscriptionBlocksTheUsersBooksAndDownloadedOnes() throws Exception {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> shown(list()).contains("# Classics"));
        assertEquals(Arrays.asList("# New this month", "Čia ir dabar", "Zanavykų kronika", "Bangos",
                "# Poetry evenings", "Eilės vakarui", "Bangos", "# Classics", "Vasaros naktys", "Kelionė į šiaurę",
                "Miesto šviesos", "Senoji pilis", "Rudens laiškai", "Ąžuolų šnaresys", "Čia ir dabar", "Eilės vakarui",
                "Zanavykų kronika"), shown(list()));
        assertEquals(app.getString(R.string.no_subscription),
                ((TextView) activity.findViewById(R.id.subscription_header)).getText().toString());

        // Tab 0 needs a session, so while signed out selecting it launches login instead.
        selectTab(0);
        Intent login = nextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());

        signIn();
        waitFor(() -> shown(list()).contains("# " + app.getString(R.string.my_subscription)));
        assertEquals("Reading club", ((TextView) activity.findViewById(R.id.subscription_header)).getText().toString());

        // Delivering OK for the login intent recorded earlier is what brings up the user's two
        // books.
        shadowOf(activity).receiveResult(login, Activity.RESULT_OK, null);
        waitFor(() -> shown(list()).equals(Arrays.asList("Ąžuolų šnaresys", "Eilės vakarui")));

        // An empty sample_3.epub is enough for tab 2 to list the sample, and choosing that tab
        // also saves it as the last tab.
        assertTrue(new File(app.getFilesDir(), "sample_3.epub").createNewFile());
        selectTab(2);
        waitFor(() -> shown(list()).equals(Arrays.asList("Eilės vakarui")));
        assertEquals(AppPrefs.TAB_DOWNLOADED_BOOKS, AppContext.getAppPrefs().getLastTab());
    }
}
