/*
 * Exercises the login screen for email and social sign-in. login() builds a fresh LoginActivity on
 * each call, fills both fields and presses the button, so calls do not depend on earlier screens.
 * Outcomes are read from the session manager, stored preferences, toasts, log output or the
 * message of the next alert dialog. nextDialogMessage polls for the next recorded activity start
 * and expects it to be the alert dialog.
 */
package com.velrarel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.velrarel.ui.activity.AlertDialogActivity;
import com.velrarel.ui.activity.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends AppTest {

    private LoginActivity login(String email, String password) {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.email)).setText(email);
        ((EditText) activity.findViewById(R.id.password)).setText(password);
        activity.findViewById(R.id.btn_login).performClick();
        return activity;
    }

    private String nextDialogMessage() throws InterruptedException {
        // The array lets the lambda keep the consumed start, because a lambda cannot assign a
        // captured local.
        Intent[] dialog = new Intent[1];
        waitFor(() -> (dialog[0] = nextStartedActivity()) != null);
        assertEquals(AlertDialogActivity.class.getName(), dialog[0].getComponent().getClassName());
        return dialog[0].getStringExtra(AlertDialogActivity.EXTRA_DIALOG_MESSAGE);
    }

    @Test
    public void emailLoginStartsTheSessionAndClosesTheScreen() throws Exception {
        LoginActivity activity = login("reader@example.com", "secret1");
        // Success shows as the screen finishing; the session, the saved email, the custom-id flag
        // and the Batch log line with the expected id follow.
        waitFor(activity::isFinishing);
        assertTrue(AppContext.getSessionManager().isActive());
        assertEquals("reader@example.com", AppContext.getUserPrefs().getUserEmail());
        assertTrue(AppContext.getAppPrefs().isBatchCustomIdSet());
        assertTrue(ShadowLog.getLogsForTag("Batch").toString().contains("c-1001"));
    }

    @Test
    public void refusedLoginsSayWhy() throws Exception {
        // Empty fields are rejected on the screen with a toast, which can be read at once with no
        // waiting.
        login("", "secret1");
        assertEquals(app.getString(R.string.enter_email), ShadowToast.getTextOfLatestToast());
        login("reader@example.com", "");
        assertEquals(app.getString(R.string.enter_password), ShadowToast.getTextOfLatestToast());

        // Server refusals come back as dialogs: a wrong password gives the invalid-credentials
        // message, and the second account gets a message containing the url_user_devices text.
        // Neither starts a session.
        login("reader@example.com", "wrong");
        assertEquals(app.getString(R.string.cloud_invalid_credentials_error), nextDialogMessage());
        login("busy@example.com", "secret2");
        assertTrue(nextDialogMessage().contains(app.getString(R.string.url_user_devices)));
        assertFalse(AppContext.getSessionManager().isActive());
    }

    @Test
    public void facebookLoginRunsFromTheButtonToASession() throws Exception {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        View facebook = activity.findViewById(R.id.btn_login_with_facebook);
        try {
            // With no token property set, the first press ends in the cancelled toast.
            facebook.performClick();
            assertEquals(app.getString(R.string.cloud_facebook_login_cancelled), ShadowToast.getTextOfLatestToast());

            // The system property sets the token the button's login receives; an unknown token is
            // refused like a bad password.
            System.setProperty("facebook.access.token", "fb-token-unknown");
            facebook.performClick();
            assertEquals(app.getString(R.string.cloud_invalid_credentials_error), nextDialogMessage());
            assertFalse(AppContext.getSessionManager().isActive());

            System.setProperty("facebook.access.token", "fb-token-reader");
            facebook.performClick();
            waitFor(activity::isFinishing);
            assertTrue(AppContext.getSessionManager().isActive());
            // A successful social login is also logged under the GAv4 tag with the Login action,
            // the User category and the Facebook label.
            assertTrue(ShadowLog.getLogsForTag("GAv4").toString().contains("action=Login, category=User, label=Facebook"));
        } finally {
            // Clearing the property in finally keeps it from reaching later tests in the same JVM.
            System.clearProperty("facebook.access.token");
        }
    }
}
