/*
 * Analytics contract for events with an optional category, action, label and value, and for screen
 * views that can carry any number of page-turn figures. The annotated arguments may be null.
 */
package com.velrarel.tracking;

import android.content.Context;

import androidx.annotation.Nullable;

public interface ITracker {

    public void trackEvent(@Nullable Context context,
                           @Nullable String category,
                           @Nullable String action,
                           @Nullable String label,
                           @Nullable Long value);

    public void trackScreen(@Nullable Context context,
                            @Nullable String screenName,
                            float... pagesTurned);



}
