/*
 * Runs the sign-in screen for email/password login and Facebook login, and both paths end in the
 * same success and failure handlers. The email path validates the two fields, calls the cloud
 * manager's authorize, and shows a spinner while it waits. The Facebook path sends the visible
 * button's click to a hidden SDK LoginButton. The SDK result comes back through onActivityResult
 * into the callback manager, then a Graph profile request runs before the backend call. On
 * success, user prefs are updated, the auth data goes to the session manager and the host activity
 * finishes. isRequestInProgress and the spinner are the shared state across these callbacks.
 */
package com.velrarel.ui.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.velrarel.AppContext;
import com.velrarel.CommonCloudErrorsHandler;
import com.velrarel.R;
import com.velrarel.cloud.ApiCallback;
import com.velrarel.cloud.model.AuthData;
import com.velrarel.cloud.model.CloudApiError;
import com.velrarel.cloud.model.UserInfo;
import com.velrarel.ui.activity.AlertDialogActivity;
import com.velrarel.ui.activity.PasswordResetActivity;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;

import java.util.Arrays;

import org.json.JSONObject;

public class LoginFragment extends Fragment {
    public static final String TAG = "com.velrarel.ui.fragment.LoginFragment.TAG";

    private EditText editEmail;
    private EditText editPassword;
    private View btnLogin;
    private View btnLoginWithFacebook;
    private View spinner;
    /**
     * Set when an email login request is sent and cleared by onLoginSuccess or onLoginFailure.
     * onCreateView reads it to restore spinner visibility when the view is rebuilt while this
     * fragment instance lives on.
     */
    private boolean isRequestInProgress;

    /**
     * Created once per fragment in onCreate. It must exist before onCreateView registers the
     * Facebook callback and before onActivityResult forwards results into it.
     */
    private CallbackManager fbCallbackManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        fbCallbackManager = CallbackManager.Factory.create();
        AppContext.getGATracker().trackScreen(getContext(), "/login");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_login, container, false);

        editEmail = (EditText) view.findViewById(R.id.email);
        editPassword = (EditText) view.findViewById(R.id.password);

        // Prefill only on a fresh start, so the stored email does not overwrite text restored from
        // saved state.
        if (savedInstanceState == null) {
            editEmail.setText(AppContext.getUserPrefs().getUserEmail());
        }

        btnLogin = view.findViewById(R.id.btn_login);
        btnLoginWithFacebook = view.findViewById(R.id.btn_login_with_facebook);

        editPassword.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Reacting only to ACTION_DOWN fires one login per Enter press instead of a second
                // one on key-up. Returning true consumes the key so the field does not also handle
                // it.
                if (event.getAction() == KeyEvent.ACTION_DOWN &&
                        keyCode == KeyEvent.KEYCODE_ENTER) {
                    btnLogin.performClick();
                    return true;
                }

                return false;
            }
        });

        spinner = view.findViewById(R.id.spinner);
        spinner.setVisibility(isRequestInProgress ? View.VISIBLE : View.GONE);

        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // validateCredentials has already shown a toast when it returns false, so nothing
                // more is needed here.
                if (!validateCredentials()) {
                    return;
                }

                // Final because the success callback saves this exact email after the request
                // completes, even if the field has changed since.
                final String email = editEmail.getText().toString();
                String password = editPassword.getText().toString();

                AppContext.getCloudManager().authorize(email, password, new ApiCallback<AuthData>() {
                    @Override
                    public void success(AuthData authData) {
                        AppContext.getUserPrefs().setUserEmail(email);
                        // Clearing the Facebook token marks this session as email-based.
                        // onLoginSuccess reads the token to choose its analytics label.
                        AppContext.getUserPrefs().setFacebookToken(null);
                        onLoginSuccess(authData);
                    }

                    @Override
                    public void failure(CloudApiError error) {
                        onLoginFailure(error);
                    }
                });

                // Spinner and flag are set once the request has been sent. Only the success or
                // failure handler clears them.
                isRequestInProgress = true;
                spinner.setVisibility(View.VISIBLE);
            }
        });

        view.findViewById(R.id.btn_forgot_password).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), PasswordResetActivity.class));
            }
        });

        view.findViewById(R.id.btn_create_account).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("http://shop.example/customer/account/create")));
                AppContext.getGATracker().trackEvent(getContext(), "User", "Sign Up", null, null);
            }
        });

        // This SDK button is never tapped directly; btnLoginWithFacebook forwards its click to it.
        // setFragment(this) makes the SDK's login result arrive in this fragment's
        // onActivityResult.
        final LoginButton btnFacebookLogin = (LoginButton) view.findViewById(R.id.btn_hidden_login_with_facebook);
        // These permissions allow the email and name fields that loginWithFacebook asks the Graph
        // API for.
        btnFacebookLogin.setReadPermissions(Arrays.asList("email", "public_profile"));
        btnFacebookLogin.setFragment(this);

        btnFacebookLogin.registerCallback(fbCallbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                loginWithFacebook(loginResult);
            }

            @Override
            public void onCancel() {
                // A cancelled Facebook login only shows a toast. No backend call is made and no
                // state changes.
                Toast.makeText(getActivity(), R.string.cloud_facebook_login_cancelled,
                        Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(FacebookException error) {
                // SDK errors are shown in the shared alert dialog activity with the exception's
                // own message.
                Intent intent = new Intent(getActivity(), AlertDialogActivity.class);
                intent.putExtra(AlertDialogActivity.EXTRA_DIALOG_TITLE,
                        getString(R.string.error));
                intent.putExtra(AlertDialogActivity.EXTRA_DIALOG_MESSAGE,
                        error.getMessage());
                intent.putExtra(AlertDialogActivity.EXTRA_POSITIVE_BUTTON_TEXT,
                        getString(android.R.string.ok));
                startActivity(intent);
            }
        });

        btnLoginWithFacebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btnFacebookLogin.performClick();
            }
        });

        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Pass the activity result to the Facebook SDK
        fbCallbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Two chained async steps. A Graph /me request reads the profile, then its callback exchanges
     * the Facebook token with the backend through authorizeViaFacebook. On success the token,
     * email and names are stored. On backend failure the SDK session is logged out, so the next
     * tap starts a new Facebook login.
     */
    private void loginWithFacebook(LoginResult loginResult) {
        // Captured up front so the nested callbacks can send it to the backend and store it.
        final String facebookToken = loginResult.getAccessToken().getToken();

        GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(),
                new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject object, GraphResponse response) {
                        // optString returns a default instead of throwing when a field is absent,
                        // for example when the user did not grant email.
                        final String email = object.optString("email");
                        final String name = object.optString("first_name");
                        final String lastName = object.optString("last_name");

                        AppContext.getCloudManager()
                                .authorizeViaFacebook(facebookToken, new ApiCallback<AuthData>() {
                                    @Override
                                    public void success(AuthData authData) {
                                        // Storing a non-null token makes onLoginSuccess label this
                                        // login "Facebook".
                                        AppContext.getUserPrefs().setFacebookToken(facebookToken);
                                        AppContext.getUserPrefs().setUserEmail(email);
                                        AppContext.getUserPrefs().setUserInfo(new UserInfo(name, lastName));
                                        onLoginSuccess(authData);
                                    }

                                    @Override
                                    public void failure(CloudApiError error) {
                                        LoginManager.getInstance().logOut();
                                        onLoginFailure(error);
                                    }
                                });
                    }
                });

        // Asks for exactly the three fields read in onCompleted.
        Bundle bundle = new Bundle();
        bundle.putString("fields", "email,first_name,last_name");
        request.setParameters(bundle);
        request.executeAsync();
    }

    /**
     * Common end of both login paths. It clears the progress state, logs the login method, gives
     * the auth data to the session manager, then closes the host activity. The null check covers a
     * callback that arrives after the fragment has left its activity.
     */
    private void onLoginSuccess(AuthData authData) {
        isRequestInProgress = false;
        spinner.setVisibility(View.GONE);

        // Both callers set the token before calling here: the email path sets null and the
        // Facebook path sets the real token. So the label always matches the path just taken.
        String eventLabel = AppContext.getUserPrefs().getFacebookToken() != null ? "Facebook" : "Email";
        AppContext.getGATracker().trackEvent(getContext(), "User", "Login", eventLabel, null);

        // Session data is handed over before the activity finishes.
        AppContext.getSessionManager().onNewAuthData(authData);

        FragmentActivity activity = getActivity();

        if (activity != null) {
            activity.finish();
        }
    }

    /**
     * Maps backend errors to user feedback. Two known codes get their own dialogs and every other
     * code goes to the shared error handler. The progress state is cleared afterwards.
     */
    private void onLoginFailure(CloudApiError error) {
        View view = getView();

        // Without a view the fragment is no longer shown, so no dialog is started and the spinner
        // is left alone; the request is no longer in progress either way.
        if (view == null) {
            isRequestInProgress = false;
            return;
        }

        // 106: invalid credentials, 107: device limit exceeded
        if (error.code == CloudApiError.INVALID_CREDENTIALS_ERROR) {
            Intent intent = new Intent(getActivity(), AlertDialogActivity.class);
            intent.putExtra(AlertDialogActivity.EXTRA_DIALOG_TITLE,
                    getString(R.string.error));
            intent.putExtra(AlertDialogActivity.EXTRA_DIALOG_MESSAGE,
                    getString(R.string.cloud_invalid_credentials_error));
            intent.putExtra(AlertDialogActivity.EXTRA_POSITIVE_BUTTON_TEXT,
                    getString(android.R.string.ok));
            startActivity(intent);
        } else if (error.code == CloudApiError.DEVICE_LIMIT_EXCEED_ERROR) {
            Intent intent = new Intent(getActivity(), AlertDialogActivity.class);
            intent.putExtra(AlertDialogActivity.EXTRA_DIALOG_TITLE,
                    getString(R.string.error));
            intent.putExtra(AlertDialogActivity.EXTRA_DIALOG_MESSAGE,
                    getString(R.string.cloud_device_limit_exceed_error, getString(R.string.url_user_devices)));
            intent.putExtra(AlertDialogActivity.EXTRA_POSITIVE_BUTTON_TEXT,
                    getString(android.R.string.ok));
            startActivity(intent);
        } else {
            CommonCloudErrorsHandler.getInstance().handle(error);
        }

        isRequestInProgress = false;
        spinner.setVisibility(View.GONE);
    }

    /**
     * Checks only that each field is non-empty, email first, so each tap shows at most one toast.
     * Example: with both fields empty, only the "enter email" toast appears and false is returned.
     */
    private boolean validateCredentials() {
        String email = editEmail.getText().toString();

        if (email.isEmpty()) {
            Toast.makeText(getActivity(), R.string.enter_email, Toast.LENGTH_SHORT).show();
            return false;
        }

        String pass = editPassword.getText().toString();

        if (pass.isEmpty()) {
            Toast.makeText(getActivity(), R.string.enter_password, Toast.LENGTH_SHORT).show();
            return false;
        }

        return true;
    }
}
