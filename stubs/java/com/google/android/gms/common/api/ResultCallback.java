// Stand-in for Google Play services (analytics and Tag Manager), which no registry serves (see README).
package com.google.android.gms.common.api;

public interface ResultCallback<R> {
    void onResult(R result);
}
