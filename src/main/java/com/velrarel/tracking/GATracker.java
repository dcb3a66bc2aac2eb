/*
 * Sends events and screen views to a Google Analytics tracker and mirrors each one as a map pushed
 * through the AlmaTagManager. The tracker is built once in the constructor from an XML config
 * resource, with advertising ID collection turned on. trackEvent and trackScreen each send the
 * analytics hit first and then push the same values under "event" or "view". The Context arguments
 * are accepted but not used.
 */
package com.velrarel.tracking;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.velrarel.AlmaTagManager;
import com.velrarel.MLog;
import com.velrarel.R;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.tagmanager.DataLayer;

import java.util.Map;

public class GATracker implements ITracker {
    private static final String TAG = "GATracker";
    private Tracker mTracker;
    private AlmaTagManager tagManager;

    public GATracker(Context appContext, @NonNull AlmaTagManager tm) {
        GoogleAnalytics analytics = GoogleAnalytics.getInstance(appContext);
        mTracker = analytics.newTracker(R.xml.global_tracker);
        mTracker.enableAdvertisingIdCollection(true);
        tagManager = tm;
    }

    @Override
    public void trackEvent(@Nullable Context context,
                           @Nullable String category,
                           @Nullable String action,
                           @Nullable String label,
                           @Nullable Long value) {

        MLog.debug(TAG, "trackEvent() called with: ], category = [" + category + "], action = [" + action + "], label = [" + label + "], value = [" + value + "]");

        final HitBuilders.EventBuilder eventBuilder = new HitBuilders.EventBuilder();

        // Only non-null fields are set on the hit. The tag-manager map below still carries entries
        // with null values for the missing fields.
        if (null != category) {
            eventBuilder.setCategory(category);
        }

        if (null != action) {
            eventBuilder.setAction(action);
        }

        if (null != label) {
            eventBuilder.setLabel(label);
        }

        if (null != value) {
            eventBuilder.setValue(value);
        }

        getTracker().send(eventBuilder.build());

        Map<String,Object> dict = DataLayer.mapOf("category",category,"action",action,"label",label,"value",value);
        tagManager.pushEvent("event", dict);
    }

    @Override
    public void trackScreen(@Nullable Context context,
                            @Nullable String screenName,
                            float... pagesTurned) {

        MLog.debug(TAG, "trackScreen() called with: ], screenName = [" + screenName + "]");
        // A screen name set on the tracker stays in effect for later hits sent through it,
        // including the screen view built below.
        getTracker().setScreenName(screenName);

        final HitBuilders.ScreenViewBuilder builder = new HitBuilders.ScreenViewBuilder();
        Map<String,Object> dict = DataLayer.mapOf("screenName",screenName);

        // Each value is written to custom metric index 1, so with several values the hit keeps
        // only the last one. The map gets one entry per value, keyed by its position: for example,
        // {1.0f, 4.0f} gives keys "0" and "1".
        if (null != pagesTurned) {
            for (int i = 0; i < pagesTurned.length; i++) {
                builder.setCustomMetric(1, pagesTurned[i]);
                dict.put(String.valueOf(i),pagesTurned[i]);
            }
        }


        getTracker().send(builder.build());
        tagManager.pushEvent("view", dict);

    }

    private Tracker getTracker() {
        return mTracker;
    }


}
