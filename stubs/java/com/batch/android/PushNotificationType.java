// Stand-in for the Batch push SDK, which no registry serves (see README).
package com.batch.android;

public enum PushNotificationType {
    NONE, ALERT, LIGHTS, SOUND, VIBRATE
}
