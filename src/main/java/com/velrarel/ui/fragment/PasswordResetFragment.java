/*
 * Sends a password-reset request for an entered email and closes the screen once the user confirms
 * the result dialog. Tapping submit or pressing Enter in the email field both lead to onClick.
 * onClick ignores taps while a request is running, checks the email format, shows a spinner and
 * calls resetPassword. On success it opens an alert dialog with a request code, and
 * onActivityResult finishes the host activity only when that dialog reports its positive button.
 * On failure the shared error handler is used and the screen stays open.
 */
package com.velrarel.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.velrarel.AppContext;
import com.velrarel.CommonCloudErrorsHandler;
import com.velrarel.R;
import com.velrarel.cloud.ApiCallback;
import com.velrarel.cloud.model.CloudApiError;
import com.velrarel.ui.activity.AlertDialogActivity;

public class PasswordResetFragment extends Fragment implements View.OnClickListener {
    public static final String TAG = "com.velrarel.ui.fragment.PasswordResetFragment.TAG";

    /**
     * Links the success dialog's result back to onActivityResult.
     */
    private static final int PASSWORD_RESET_DIALOG_REQUEST_CODE = 1;

    private EditText editEmail;
    private View btnSubmit;
    private View spinner;
    /**
     * Blocks duplicate submissions in onClick and restores the spinner when the view is rebuilt.
     */
    private boolean isRequestInProgress;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AppContext.getGATracker().trackScreen(getContext(), "/password_reset");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_password_reset, container, false);

        spinner = view.findViewById(R.id.spinner);
        spinner.setVisibility(isRequestInProgress ? View.VISIBLE : View.GONE);

        btnSubmit = view.findViewById(R.id.btn_submit);
        btnSubmit.setOnClickListener(this);

        editEmail = (EditText) view.findViewById(R.id.email);

        editEmail.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN &&
                        keyCode == KeyEvent.KEYCODE_ENTER) {
                    // Enter is routed through the submit button, so the in-progress guard and
                    // validation in onClick apply here too.
                    btnSubmit.performClick();
                    return true;
                }

                return false;
            }
        });

        return view;
    }

    @Override
    public void onClick(View v) {
        // A tap while a reset request is still pending does nothing.
        if (isRequestInProgress) {
            return;
        }

        final String emailStr = editEmail.getText().toString();

        // Both empty and malformed addresses get the same toast. Example: "user@" fails the
        // pattern, so no request is sent and the flag stays false.
        if (emailStr.isEmpty() || !Patterns.EMAIL_ADDRESS.matcher(emailStr).matches()) {
            Toast.makeText(getActivity(), R.string.enter_email, Toast.LENGTH_SHORT).show();
            return;
        }

        isRequestInProgress = true;
        spinner.setVisibility(View.VISIBLE);

        AppContext.getCloudManager().resetPassword(emailStr, new ApiCallback<Void>() {
            @Override
            public void success(Void data) {
                // A screen left while the request ran shows nothing.
                if (!isAdded()) {
                    isRequestInProgress = false;
                    return;
                }

                Intent intent = new Intent(getActivity(), AlertDialogActivity.class);
                intent.putExtra(AlertDialogActivity.EXTRA_DIALOG_TITLE,
                        getString(R.string.check_your_email));
                intent.putExtra(AlertDialogActivity.EXTRA_DIALOG_MESSAGE,
                        getString(R.string.password_reset_info));
                intent.putExtra(AlertDialogActivity.EXTRA_POSITIVE_BUTTON_TEXT,
                        getString(android.R.string.ok));
                // Started for a result so the dialog's button choice comes back to
                // onActivityResult.
                startActivityForResult(intent, PASSWORD_RESET_DIALOG_REQUEST_CODE);

                isRequestInProgress = false;
                spinner.setVisibility(View.GONE);
            }

            @Override
            public void failure(CloudApiError error) {
                // Failures keep the screen open so the user can correct the address and try again.
                CommonCloudErrorsHandler.getInstance().handle(error);

                isRequestInProgress = false;
                spinner.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // Only this request code together with the positive button finishes the activity. Any other
        // result leaves the screen open.
        if (requestCode == PASSWORD_RESET_DIALOG_REQUEST_CODE &&
                resultCode == AlertDialogActivity.RESULT_POSITIVE_BUTTON_CLICKED) {
            getActivity().finish();
        }
    }
}
