/*
 * Checks that screens and user actions log analytics hits: the library screen and its books count,
 * the login action, the about screen and the bookmarks tab of a book's contents. Hits are read
 * back from Robolectric's captured log for tag GAv4, so each check is a substring search over
 * every hit logged so far.
 */
package com.velrarel;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import androidx.viewpager.widget.ViewPager;

import com.gallelio.ui.activity.ContentHighlightActivity;
import com.gallelio.ui.activity.FolioActivity;
import com.velrarel.ui.activity.AboutActivity;
import com.velrarel.ui.activity.LoginActivity;
import com.velrarel.ui.activity.MainActivity;

import org.junit.Test;
import org.readium.r2.shared.Publication;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

public class AnalyticsTest extends AppTest {

    private static String hits() {
        // All entries under the tag joined into one string, so a contains check matches a hit from
        // any earlier step too.
        return ShadowLog.getLogsForTag("GAv4").toString();
    }

    @Test
    public void screensAndActionsReachAnalytics() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(hits().contains("screen=/library"));
        assertTrue(hits().contains("action=Books count, category=Library"));

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.email)).setText("reader@example.com");
        ((EditText) login.findViewById(R.id.password)).setText("secret1");
        // Login is asynchronous, so the test waits for the activity to finish before looking for
        // the Login hit.
        login.findViewById(R.id.btn_login).performClick();
        waitFor(login::isFinishing);
        assertTrue(hits().contains("action=Login, category=User, label=Email"));

        Robolectric.buildActivity(AboutActivity.class).setup();
        assertTrue(hits().contains("screen=/about"));

        // An empty Publication and a book id are enough extras for the contents screen to open.
        Intent contents = new Intent(app, ContentHighlightActivity.class)
                .putExtra(FolioActivity.EXTRA_PUBLICATION, new Publication())
                .putExtra(FolioActivity.EXTRA_BOOK_ID, "id");
        ContentHighlightActivity activity = Robolectric.buildActivity(ContentHighlightActivity.class, contents).setup().get();
        ((ViewPager) activity.findViewById(R.id.view_pager)).setCurrentItem(2);
        // Moving the pager to the third tab logs the bookmarks screen, which is waited for because
        // it only appears once the main looper runs.
        waitFor(() -> hits().contains("screen=/book/bookmarks"));
    }
}
