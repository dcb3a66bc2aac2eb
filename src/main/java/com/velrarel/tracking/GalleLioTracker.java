/*
 * Adapts the app's own ITracker to the com.gallelio.tracking.ITracker interface. Each call is
 * forwarded, with its arguments unchanged, to the wrapped tracker, which the constructor passes
 * through Preconditions.checkNotNull.
 */
package com.velrarel.tracking;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.velrarel.utils.Preconditions;

public class GalleLioTracker implements com.gallelio.tracking.ITracker {

    private final com.velrarel.tracking.ITracker milzinasTracker;


    public GalleLioTracker(@NonNull com.velrarel.tracking.ITracker milzinasTracker) {
        this.milzinasTracker = Preconditions.checkNotNull(milzinasTracker);
    }

    @Override
    public void trackEvent(@Nullable Context context,
                           @Nullable String category,
                           @Nullable String action,
                           @Nullable String label,
                           @Nullable Long value) {

        milzinasTracker.trackEvent(context, category, action, label, value);
    }

    @Override
    public void trackScreen(@Nullable Context context,
                            @Nullable String screenName,
                            float... pagesTurned) {

        // The varargs array is passed on as one array, so the target receives the same values, or
        // null if the caller passed null explicitly.
        milzinasTracker.trackScreen(context, screenName, pagesTurned);
    }


}
