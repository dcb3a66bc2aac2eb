// Stand-in for the Batch push SDK, which no registry serves (see README). There is no push service
// here: what the app sets is only logged under the tag "Batch".
package com.batch.android;

import android.util.Log;

import java.util.EnumSet;

public class Batch {
    private static final String TAG = "Batch";

    public static class User {
        public static Editor editor() {
            return new Editor();
        }
    }

    public static class Editor {
        private String identifier;

        public Editor setIdentifier(String identifier) {
            this.identifier = identifier;
            return this;
        }

        public void save() {
            Log.i(TAG, "user identifier: " + identifier);
        }
    }

    public static class Push {
        public static void setNotificationsType(EnumSet<PushNotificationType> types) {
            Log.i(TAG, "notification types: " + types);
        }
    }
}
