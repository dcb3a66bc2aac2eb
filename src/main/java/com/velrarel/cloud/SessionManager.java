/*
 * Keeps the session as one Authorization header string in private SharedPreferences and acts as
 * CloudManager's delegate. New auth data starts a session and sets the Batch user identifier. An
 * UNAUTHORIZED_ACCESS_ERROR from any request ends the session: it clears stored data, the Batch
 * identifier, user data and the Facebook login, then broadcasts ACTION_SESSION_ENDED. Authorized
 * successes reset the optional expiration timer.
 */
package com.velrarel.cloud;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.velrarel.ActionsStream;
import com.velrarel.AppContext;
import com.velrarel.SessionExpirationScheduler;
import com.velrarel.cloud.model.AuthData;
import com.velrarel.cloud.model.CloudApiError;
import com.batch.android.Batch;
import com.facebook.login.LoginManager;

public class SessionManager implements CloudManagerDelegate {

    private static final String PREFS_FILE = "USER_SESSION_PREFS_FILE";
    private static final String KEY_AUTH_HEADER = "KEY_AUTH_HEADER";

    private final SharedPreferences prefs;
    private final Context context;
    private SessionExpirationScheduler sessionExpirationScheduler;

    public SessionManager(Context context) {
        this.context = context;
        prefs = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
    }

    @Override
    public String getAuthHeader() {
        return prefs.getString(KEY_AUTH_HEADER, null);
    }

    @Override
    public void onNewAuthData(AuthData data) {
        // Missing data or a missing authorization is treated as a logout rather than keeping an
        // old header.
        if (data == null || data.authorization == null) {
            endSession();
            return;
        }
        // The header value is the type, a space, then the token field, which is the form
        // getAuthHeader later returns.
        startSession(data.authorization.type + " " + data.authorization.authHeader);
        // Set batch custom id.
        Batch.User.editor().setIdentifier(data.customerId).save();
        AppContext.getAppPrefs().setBatchCustomIdIsSet(true);
    }

    public void setSessionExpirationScheduler(SessionExpirationScheduler scheduler) {
        this.sessionExpirationScheduler = scheduler;
    }

    @Override
    public void onError(CloudApiError error) {
        // Session expired.
        if (error.code == CloudApiError.UNAUTHORIZED_ACCESS_ERROR) {
            endSession();
        }
    }

    @Override
    public void onSuccess(boolean isAuthenticatedRequest) {
        if (isAuthenticatedRequest) {
            if (sessionExpirationScheduler != null) {
                sessionExpirationScheduler.resetTimer();
            }
        }
    }

    public void endSession() {
        // commit writes synchronously and clears the whole prefs file, so isActive is already
        // false before the broadcast goes out.
        prefs.edit().clear().commit();
        Batch.User.editor().setIdentifier(null).save();
        AppContext.getAppPrefs().setBatchCustomIdIsSet(false);
        AppContext.clearAllUserSpecificData();
        LoginManager.getInstance().logOut();
        ActionsStream.broadcast(context, ActionsStream.ACTION_SESSION_ENDED);
    }

    private void startSession(String authHeader){
        // Stored with commit before broadcasting, so receivers that read getAuthHeader see the new
        // value.
        setAuthHeader(authHeader);
        ActionsStream.broadcast(context, ActionsStream.ACTION_SESSION_STARTED);
    }

    public boolean isActive() {
        String authHeader = prefs.getString(KEY_AUTH_HEADER, null);
        // A null or empty header counts as no session.
        return !TextUtils.isEmpty(authHeader);
    }

    private void setAuthHeader(String value) {
        prefs.edit().putString(KEY_AUTH_HEADER, value).commit();
    }
}
