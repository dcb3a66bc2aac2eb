/*
 * Implements ITracker with empty bodies, so every event and screen report passed to it is dropped
 * without effect and without error.
 */
package com.gallelio.tracking;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class DefaultTracker implements ITracker {
    @Override
    public void trackEvent(@NonNull Context context, @NonNull String category, @NonNull String action, @Nullable String label, @Nullable Long value) {

    }

    @Override
    public void trackScreen(@NonNull Context context, @NonNull String screenName, @NonNull float... pagesTurned) {

    }
}
