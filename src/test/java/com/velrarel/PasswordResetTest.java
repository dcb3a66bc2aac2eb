/*
 * Drives the password reset screen through Robolectric. Each case types an address and presses
 * submit, then checks what follows: either a toast for a malformed address or a started
 * AlertDialogActivity carrying a title or message. Dialog answers are fed back with receiveResult,
 * so the screen's own result handling runs without a real dialog on screen.
 */
package com.velrarel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.velrarel.ui.activity.AlertDialogActivity;
import com.velrarel.ui.activity.PasswordResetActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class PasswordResetTest extends AppTest {

    /**
     * Builds a fresh, fully started screen on each call, so one test can submit twice on separate
     * activities. The activity is returned so a caller can feed a dialog result back or check that
     * it finishes.
     */
    private PasswordResetActivity submit(String email) {
        PasswordResetActivity activity = Robolectric.buildActivity(PasswordResetActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.email)).setText(email);
        activity.findViewById(R.id.btn_submit).performClick();
        return activity;
    }

    /**
     * The reset request answers asynchronously, so this polls until some activity is started. The
     * one-element array lets the lambda keep the intent it found. It fails if the first started
     * activity is not the alert dialog.
     */
    private Intent nextDialog() throws InterruptedException {
        Intent[] dialog = new Intent[1];
        waitFor(() -> (dialog[0] = nextStartedActivity()) != null);
        assertEquals(AlertDialogActivity.class.getName(), dialog[0].getComponent().getClassName());
        return dialog[0];
    }

    @Test
    public void knownEmailIsToldToCheckItAndTheScreenCloses() throws Exception {
        PasswordResetActivity activity = submit("reader@example.com");
        Intent dialog = nextDialog();
        assertEquals(app.getString(R.string.check_your_email), dialog.getStringExtra(AlertDialogActivity.EXTRA_DIALOG_TITLE));
        // Sends the positive-button result back as if the dialog had closed; that answer is what
        // makes the screen finish.
        shadowOf(activity).receiveResult(dialog, AlertDialogActivity.RESULT_POSITIVE_BUTTON_CLICKED, dialog);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aScreenLeftWhileTheRequestRunsShowsNothing() throws Exception {
        ActivityController<PasswordResetActivity> screen = Robolectric.buildActivity(PasswordResetActivity.class).setup();
        ((EditText) screen.get().findViewById(R.id.email)).setText("reader@example.com");
        screen.get().findViewById(R.id.btn_submit).performClick();
        // The screen is destroyed before the request returns, so a late callback must not start a
        // dialog for an activity that is gone.
        screen.pause().stop().destroy();
        Thread.sleep(300); // time for the request and its callback
        // Runs the main-thread work that the callback posted, so any dialog it would start is
        // recorded before the assertion.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(nextStartedActivity());
    }

    @Test
    public void malformedEmailIsRefusedAndServerErrorsGoToTheCommonDialog() throws Exception {
        // A malformed address is refused with a toast rather than a dialog.
        submit("not-an-email");
        assertEquals(app.getString(R.string.enter_email), ShadowToast.getTextOfLatestToast());

        // An address that the server does not accept ends in the shared dialog with the
        // unexpected-error message, not a specific one.
        submit("nobody@example.com");
        assertEquals(app.getString(R.string.cloud_unexpected_error),
                nextDialog().getStringExtra(AlertDialogActivity.EXTRA_DIALOG_MESSAGE));
    }
}
