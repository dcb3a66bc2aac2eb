/*
 * Shows the signed-in user's email and full name from stored preferences and, on first creation,
 * refreshes the name from the cloud and stores the result. The options menu offers logout, which
 * opens a confirmation dialog activity and ends the session only when its positive button result
 * comes back under the matching request code.
 */
package com.velrarel.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.velrarel.AppContext;
import com.velrarel.R;
import com.velrarel.cloud.ApiCallback;
import com.velrarel.cloud.model.CloudApiError;
import com.velrarel.cloud.model.UserInfo;
import com.velrarel.ui.activity.AlertDialogActivity;

public class AccountFragment extends Fragment {

    /**
     * Ties the dialog started from the logout menu item to its result in onActivityResult.
     */
    private static final int LOG_OUT_DIALOG_REQUEST_CODE = 1;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        AppContext.getGATracker().trackScreen(getActivity(), "/profile");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_account, container, false);
        TextView emailText = (TextView) view.findViewById(R.id.text_email);
        emailText.setText(AppContext.getUserPrefs().getUserEmail());
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The cloud fetch runs only on first creation. After a recreation the name is not
        // requested again; the cached one is shown.
        if (savedInstanceState == null) {
            loadUserInfo();
        } else {
            ((TextView) view.findViewById(R.id.text_full_name)).setText(getUserNameToDisplay(AppContext.getUserPrefs().getUserInfo()));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other request code or result leaves the session untouched.
        if (requestCode == LOG_OUT_DIALOG_REQUEST_CODE && resultCode == AlertDialogActivity.RESULT_POSITIVE_BUTTON_CLICKED) {
            AppContext.getSessionManager().endSession();
            AppContext.getGATracker().trackEvent(getActivity(), "User", "Logout", null, null);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_account, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returning true marks the logout item as handled; the yes and no labels come from the
        // platform strings.
        if (item.getItemId() == R.id.action_logout) {
            Intent intent = new Intent(getActivity(), AlertDialogActivity.class);
            intent.putExtra(AlertDialogActivity.EXTRA_DIALOG_TITLE, getString(R.string.logout));
            intent.putExtra(AlertDialogActivity.EXTRA_DIALOG_MESSAGE, getString(R.string.are_you_sure_you_want_to_logout));
            intent.putExtra(AlertDialogActivity.EXTRA_POSITIVE_BUTTON_TEXT, getString(android.R.string.yes));
            intent.putExtra(AlertDialogActivity.EXTRA_NEGATIVE_BUTTON_TEXT, getString(android.R.string.no));
            startActivityForResult(intent, LOG_OUT_DIALOG_REQUEST_CODE);
            return true;
        }
        // Other items are passed on to other handlers.
        return false;
    }

    /**
     * Shows the cached name at once, then asks the cloud for fresh user info; on success the
     * result replaces the stored copy and the label, and on failure the cached name simply stays.
     */
    private void loadUserInfo() {
        UserInfo userInfo = AppContext.getUserPrefs().getUserInfo();
        // The label is looked up now and captured for the callback, which runs later.
        final TextView fullName = getView() != null ? (TextView)getView().findViewById(R.id.text_full_name) : null;
        if (fullName != null) {
            fullName.setText(getUserNameToDisplay(userInfo));
        }
        AppContext.getCloudManager().getUserInfo(new ApiCallback<UserInfo>() {
            @Override
            public void success(UserInfo result) {
                AppContext.getUserPrefs().setUserInfo(result);
                // The response can arrive after the view is destroyed; the prefs are still
                // updated, but the label is only touched while a view exists.
                if (getView() != null) {
                    fullName.setText(getUserNameToDisplay(result));
                }
            }

            @Override
            public void failure(CloudApiError error) {
            }
        });
    }

    /**
     * Joins name and surname with one space, treating a missing part as empty: name "Ann" and
     * surname null give "Ann ", both null give a single space, and a null userInfo gives an empty
     * string.
     */
    private static String getUserNameToDisplay(UserInfo userInfo) {
        if (userInfo == null) {
            return "";
        } else {
            return (userInfo.name == null ? "" : userInfo.name) + " " + (userInfo.surname == null ? "" : userInfo.surname);
        }
    }
}
