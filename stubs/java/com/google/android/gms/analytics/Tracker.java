// Stand-in for Google Play services (analytics and Tag Manager), which no registry serves (see README).
// There is no analytics service here: every hit is logged under the tag "GAv4" with its fields.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;
import java.util.TreeMap;

public class Tracker {
    private String screenName;

    public void enableAdvertisingIdCollection(boolean enabled) {
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void send(Map<String, String> hit) {
        Map<String, String> fields = new TreeMap<>(hit);
        if (screenName != null) {
            fields.put("screen", screenName);
        }
        Log.i("GAv4", fields.toString());
    }
}
