/*
 * Gives the app a process-local publish/subscribe channel built on LocalBroadcastManager, so
 * intents never leave the app. Components register a receiver for one or more of the action
 * constants below, other code broadcasts those actions, and the manager delivers each intent to
 * every receiver whose filter lists its action. Receivers stay registered until unregister is
 * called with the same receiver object.
 */
package com.velrarel;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class ActionsStream {
    public static final String ACTION_FILTERS_UPDATED = "ACTION_FILTERS_UPDATED";
    public static final String ACTION_SAVED_FILTERS_UPDATED = "ACTION_SAVED_FILTERS_UPDATED";
    public static final String ACTION_BOOK_FILE_STATUS_CHANGED = "ACTION_BOOK_FILE_STATUS_CHANGED";
    public static final String ACTION_SESSION_STARTED = "ACTION_SESSION_STARTED";
    public static final String ACTION_SESSION_ENDED = "ACTION_SESSION_ENDED";
    public static final String ACTION_USER_DETAILS_UPDATED = "ACTION_USER_DETAILS_UPDATED";
    public static final String ACTION_LIBRARY_UPDATED = "ACTION_LIBRARY_UPDATED";

    /**
     * All given actions go into one filter, so one receiver hears any of them; called with no
     * actions, the filter lists none and the receiver gets nothing.
     */
    public static void register(Context context, BroadcastReceiver receiver, String... actions) {
        IntentFilter filter = new IntentFilter();
        for (int i = 0; i < actions.length; i++) {
            filter.addAction(actions[i]);
        }

        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, filter);
    }

    public static void unregister(Context context, BroadcastReceiver receiver) {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
    }

    /**
     * Sends a bare intent that carries only the action, with no extras.
     */
    public static void broadcast(Context context, String action) {
        LocalBroadcastManager.getInstance(context).sendBroadcast(
                new Intent(action));
    }

    /**
     * Use this overload when receivers need extras as well as the action.
     */
    public static void broadcast(Context context, Intent intent) {
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
}
