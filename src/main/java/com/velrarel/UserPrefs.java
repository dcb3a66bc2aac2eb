/*
 * Persists the signed-in user's data in one private SharedPreferences file. Email and social token
 * are plain strings, user info and book details are Gson JSON, and saved genre and publisher
 * filter ids are string sets. Every write uses commit, so it is on disk before the method returns,
 * and saving either filter list broadcasts ACTION_SAVED_FILTERS_UPDATED. The purchased, sample and
 * subscription lookups re-read and parse the stored details JSON on each call, so they see the
 * latest setUserBooksDetails.
 */
package com.velrarel;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.velrarel.cloud.model.Filter;
import com.velrarel.cloud.model.Subscription;
import com.velrarel.cloud.model.UserBooksDetails;
import com.velrarel.cloud.model.UserInfo;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class UserPrefs {

    private static final String PREFS_FILE = "com.velrarel.UserPrefs";

    private final static String KEY_USER_EMAIL = "USER_EMAIL";

    private final static String KEY_FACEBOOK_TOKEN = "FACEBOOK_TOKEN";

    private final static String KEY_USER_INFO = "USER_INFO";

    private final static String KEY_GENRE_FILTERS = "GENRE_FILTERS";

    private final static String KEY_PUBLISHER_FILTERS = "PUBLISHER_FILTERS";

    private final static String KEY_USER_BOOKS_DETAILS = "USER_BOOKS";

    private Context context;

    private SharedPreferences prefs;

    private Gson gson;

    public UserPrefs(Context context) {
        this.context = context;
        this.prefs = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
    }

    public void setUserEmail(String email) {
        prefs.edit().putString(KEY_USER_EMAIL, email).commit();
    }

    public String getUserEmail() {
        return prefs.getString(KEY_USER_EMAIL, null);
    }

    public void setFacebookToken(String token) {
        prefs.edit().putString(KEY_FACEBOOK_TOKEN, token).commit();
    }

    public String getFacebookToken() {
        return prefs.getString(KEY_FACEBOOK_TOKEN, null);
    }

    public void setUserInfo(UserInfo info) {
        // A null info stores null, which SharedPreferences treats as removing the key, so
        // getUserInfo then returns null.
        String json = info != null ? getGson().toJson(info) : null;
        prefs.edit().putString(KEY_USER_INFO, json).commit();
    }

    public UserInfo getUserInfo() {
        String json = prefs.getString(KEY_USER_INFO, null);
        return json != null ? new Gson().fromJson(json, UserInfo.class) : null;
    }

    public void saveGenreIds(List<Filter> genres) {
        // Replaces the whole saved set; a null or empty list saves an empty set, clearing the
        // genre filter.
        Set<String> ids = new HashSet<>();
        if (genres != null) {
            for (int i = 0; i < genres.size(); i++) {
                ids.add(String.valueOf(genres.get(i).id));
            }
        }

        prefs.edit().putStringSet(KEY_GENRE_FILTERS, ids).commit();
        ActionsStream.broadcast(context, ActionsStream.ACTION_SAVED_FILTERS_UPDATED);
    }

    public List<String> getSavedGenreIds() {
        Set<String> ids = prefs.getStringSet(KEY_GENRE_FILTERS, new HashSet<String>());
        // Copied into a new list so callers never hold the set SharedPreferences returned. The
        // order comes from a hash set and carries no meaning.
        return new ArrayList<>(ids);
    }

    public List<Filter> getSavedGenres(List<Filter> allGenres) {
        List<Filter> savedGenres = new ArrayList<>();
        List<String> savedIds = getSavedGenreIds();

        // The result keeps the order of allGenres and holds only genres whose id is saved; the
        // publisher variant below works the same way.
        for (Filter genre : allGenres) {
            if (savedIds.contains(genre.id)) {
                savedGenres.add(genre);
            }
        }

        return savedGenres;
    }

    public void savePublisherIds(List<Filter> publishers) {
        Set<String> ids = new HashSet<>();
        if (publishers != null) {
            for (int i = 0; i < publishers.size(); i++) {
                ids.add(publishers.get(i).id);
            }
        }

        prefs.edit().putStringSet(KEY_PUBLISHER_FILTERS, ids).commit();
        ActionsStream.broadcast(context, ActionsStream.ACTION_SAVED_FILTERS_UPDATED);
    }

    public List<String> getSavedPublisherFilterIds() {
        Set<String> ids = prefs.getStringSet(KEY_PUBLISHER_FILTERS, new HashSet<String>());
        return new ArrayList<>(ids);
    }

    public List<Filter> getSavedPublisherFilters(List<Filter> allPublishers) {
        List<Filter> savedPublishers = new ArrayList<>();
        List<String> savedIds = getSavedPublisherFilterIds();

        for (Filter publisher : allPublishers) {
            if (savedIds.contains(publisher.id)) {
                savedPublishers.add(publisher);
            }
        }

        return savedPublishers;
    }

    public void setUserBooksDetails(UserBooksDetails details) {
        // Stores the details UserDetailsSyncManager fetched. Null removes them, after which the
        // purchased and sample lists read as empty and the subscription as none.
        String json = details != null ? getGson().toJson(details) : null;
        prefs.edit().putString(KEY_USER_BOOKS_DETAILS, json).commit();
    }

    private UserBooksDetails getUserBooksDetails() {
        String raw = prefs.getString(KEY_USER_BOOKS_DETAILS, null);
        // An empty stored string is treated like a missing value.
        return TextUtils.isEmpty(raw) ? null : getGson().fromJson(raw, UserBooksDetails.class);
    }

    public String getSubscriptionId() {
        UserBooksDetails userBooksDetails = getUserBooksDetails();
        if (userBooksDetails == null) return null;
        return userBooksDetails.subscription;
    }

    public Subscription getSubscription(List<Subscription> subscriptions) {
        String id = getSubscriptionId();
        // Null when no details or subscription id are stored, when the list is empty, or when no
        // entry has that id.
        if (id == null || subscriptions.isEmpty()) return null;
        for (int i = 0; i < subscriptions.size(); i++) {
            if (subscriptions.get(i).id.equals(id)) {
                return subscriptions.get(i);
            }
        }
        return null;
    }

    public List<String> getSampleBooks() {
        UserBooksDetails details = getUserBooksDetails();
        // A fresh empty list when no details are stored; otherwise the list held by the parsed
        // details.
        return details == null ? new ArrayList<String>() : details.samples;
    }

    public List<String> getPurchasedBooks() {
        UserBooksDetails details = getUserBooksDetails();
        return details == null ? new ArrayList<String>() : details.purchased;
    }

    public void clear() {
        // Removes every key in this file, including email, token, user info, filters and book
        // details.
        prefs.edit().clear().commit();
    }

    private Gson getGson() {
        // Created lazily on first use and reused afterwards.
        if (gson == null) {
            gson = new Gson();
        }
        return gson;
    }
}
