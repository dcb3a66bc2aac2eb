/*
 * Covers the lifetime of a signed-in session: the user details sync filling UserPrefs, logout from
 * the account screen, and expiry through SessionExpirationScheduler. One receiver collects
 * ActionsStream broadcasts into actions, so a test can wait for ACTION_USER_DETAILS_UPDATED or
 * ACTION_SESSION_ENDED. Ending a session must clear the stored email and the book files and turn
 * off both auto-syncs.
 */
package com.velrarel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.widget.TextView;

import com.velrarel.ui.activity.AccountActivity;
import com.velrarel.ui.activity.AlertDialogActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SessionTest extends AppTest {

    /**
     * One day in milliseconds, the unit of both the clock advances and the stored system time.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;

    /**
     * Action names in the order they were received; tests poll this list with waitFor.
     */
    private final List<String> actions = new ArrayList<>();
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            actions.add(intent.getAction());
        }
    };

    @Test
    public void userDetailsSyncStoresTheUsersBooksThenBroadcasts() throws Exception {
        signIn();
        // The receiver is registered after signIn, so it records only the broadcasts that follow.
        ActionsStream.register(app, receiver, ActionsStream.ACTION_USER_DETAILS_UPDATED);
        // Starts a sync; waiting for its broadcast ensures the prefs checked below have been
        // written.
        AppContext.getUserDetailsSyncManager().triggerSync(true);
        waitFor(() -> actions.contains(ActionsStream.ACTION_USER_DETAILS_UPDATED));
        assertEquals(Arrays.asList("1"), AppContext.getUserPrefs().getPurchasedBooks());
        assertEquals(Arrays.asList("3"), AppContext.getUserPrefs().getSampleBooks());
        assertEquals("s1", AppContext.getUserPrefs().getSubscriptionId());
    }

    @Test
    public void accountShowsTheUserAndLogoutClearsTheirData() throws Exception {
        signIn();
        AppContext.getUserPrefs().setUserEmail("reader@example.com");
        assertTrue(AppContext.getUserDetailsSyncManager().isAutoSyncEnabled());
        assertTrue(AppContext.getStatisticsSyncManager().isAutoSyncEnabled());
        // A book file in the files directory that logout must delete.
        File book = new File(app.getFilesDir(), "full_1.epub");
        assertTrue(book.createNewFile());

        ActivityController<AccountActivity> screen = Robolectric.buildActivity(AccountActivity.class).setup();
        // The name arrives from the server asynchronously; recreating the screen afterwards checks
        // that the name survives a recreate.
        waitFor(() -> ((TextView) screen.get().findViewById(R.id.text_full_name)).getText().toString().equals("Rūta Rašytojė"));
        AccountActivity activity = screen.recreate().get();
        assertEquals("reader@example.com", ((TextView) activity.findViewById(R.id.text_email)).getText().toString());
        assertEquals("a recreated screen shows the name it has", "Rūta Rašytojė",
                ((TextView) activity.findViewById(R.id.text_full_name)).getText().toString());

        ActionsStream.register(app, receiver, ActionsStream.ACTION_SESSION_ENDED);
        // Logout first asks through AlertDialogActivity, and feeding back the positive result
        // confirms it.
        shadowOf(activity).clickMenuItem(R.id.action_logout);
        Intent dialog = shadowOf(activity).getNextStartedActivity();
        assertEquals(AlertDialogActivity.class.getName(), dialog.getComponent().getClassName());
        shadowOf(activity).receiveResult(dialog, AlertDialogActivity.RESULT_POSITIVE_BUTTON_CLICKED, dialog);
        waitFor(() -> actions.contains(ActionsStream.ACTION_SESSION_ENDED));
        // Once the session has ended, the email is gone, the book file is deleted and both
        // auto-syncs are off.
        assertFalse(AppContext.getSessionManager().isActive());
        assertNull(AppContext.getUserPrefs().getUserEmail());
        assertFalse(book.exists());
        assertFalse(AppContext.getUserDetailsSyncManager().isAutoSyncEnabled());
        assertFalse(AppContext.getStatisticsSyncManager().isAutoSyncEnabled());
    }

    @Test
    public void aSessionEndsAfterThirtyDaysOfWallOrBootTime() throws Exception {
        signIn();
        // An authorized request's success restarts the count, so the first user details sync ends first.
        waitFor(() -> !AppContext.getUserPrefs().getPurchasedBooks().isEmpty());
        // A scheduler built over the app's session manager; resetTimer starts the count from the
        // current clock.
        SessionExpirationScheduler scheduler = new SessionExpirationScheduler(app, AppContext.getSessionManager());
        scheduler.resetTimer();
        ShadowSystemClock.advanceBy(Duration.ofMillis(29 * DAY));
        scheduler.startTimer(false);
        // Nothing is broadcast while the session stays, so a short sleep gives the check time to
        // run.
        Thread.sleep(300);
        assertTrue("29 days of boot time keep the session", AppContext.getSessionManager().isActive());

        // Two more days make 31, past the limit, so the next check must end the session.
        ShadowSystemClock.advanceBy(Duration.ofMillis(2 * DAY));
        ActionsStream.register(app, receiver, ActionsStream.ACTION_SESSION_ENDED);
        scheduler.startTimer(false);
        waitFor(() -> !AppContext.getSessionManager().isActive());
        // The session's data is cleared before the end is broadcast; the next session starts after that.
        waitFor(() -> actions.contains(ActionsStream.ACTION_SESSION_ENDED));

        // Second case: only the stored wall time is set back 31 days while boot time stays, so
        // wall time alone must end the session.
        signIn();
        scheduler.resetTimer();
        app.getSharedPreferences("SESSION_EXPIRATION_SCHEDULER", Context.MODE_PRIVATE).edit()
                .putLong("SYSTEM_TIME", System.currentTimeMillis() - 31 * DAY).commit();
        scheduler.startTimer(false);
        waitFor(() -> !AppContext.getSessionManager().isActive());
        // Leaves the scheduler stopped at the end of the test.
        scheduler.stopAndResetTimer();
    }
}
