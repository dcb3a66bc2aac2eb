// Stand-in for Google Play services (analytics and Tag Manager), which no registry serves (see README).
package com.google.android.gms.common.api;

public class Status {
    private final boolean success;

    public Status(boolean success) {
        this.success = success;
    }

    public boolean isSuccess() {
        return success;
    }
}
