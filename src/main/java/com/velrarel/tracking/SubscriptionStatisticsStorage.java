/*
 * Keeps reading sessions in memory and in a private SharedPreferences file, stored as one Gson
 * JSON array under a single key. Reads fill the in-memory list from preferences when it is empty
 * and hand back a copy. Saves reload the list, append the session and rewrite the whole array, and
 * clear empties both stores. All three interface methods are synchronized on the instance.
 */
package com.velrarel.tracking;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.velrarel.cloud.model.BookReadingSession;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Used to store book reading statistics for subscription users
 */
public class SubscriptionStatisticsStorage implements IBookReadingSessionsStorage {

    private static final String PREFS_FILE = "SubscriptionStatisticsStorage";
    private static final String KEY_SESSIONS = "SESSIONS";

    /**
     * An empty list means preferences must be read again on the next get.
     */
    private List<BookReadingSession> sessions = new ArrayList<>();
    private SharedPreferences prefs;
    private Gson gson;

    public SubscriptionStatisticsStorage(Context ctx) {
        prefs = ctx.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
    }

    @Override
    public synchronized void saveSession(BookReadingSession session) {
        sessions = getBookReadingSessions();
        sessions.add(session);
        String json = getGson().toJson(sessions);
        // apply writes to disk asynchronously, whereas clear uses commit, which finishes writing
        // before it returns.
        prefs.edit().putString(KEY_SESSIONS, json).apply();
    }

    @Override
    public synchronized List<BookReadingSession> getBookReadingSessions() {
        // Callers get a copy, so the timer and upload threads never share the live list.
        if (!sessions.isEmpty()) {
            return new ArrayList<>(sessions);
        }

        Type type = new TypeToken<ArrayList<BookReadingSession>>() {
        }.getType();
        String json = prefs.getString(KEY_SESSIONS, null);
        // If the key is absent or its value is empty, the list stays empty.
        if (!TextUtils.isEmpty(json)) {
            sessions = getGson().fromJson(json, type);
        }

        return new ArrayList<>(sessions);
    }

    @Override
    public synchronized void clear() {
        sessions = new ArrayList<>();
        prefs.edit().clear().commit();
    }

    private Gson getGson() {
        if (gson == null) {
            gson = new Gson();
        }
        return gson;
    }
}
