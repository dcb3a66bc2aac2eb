package com.velrarel;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * One random UUID per install, kept in its own preferences file so that logout does not change it.
 */
public class DeviceUuidFactory {

    private static final String PREFS_FILE = "com.velrarel.DeviceUuidFactory";
    private static final String KEY_DEVICE_UUID = "DEVICE_UUID";

    public static synchronized UUID getDeviceUuid(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
        String uuid = prefs.getString(KEY_DEVICE_UUID, null);
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            prefs.edit().putString(KEY_DEVICE_UUID, uuid).commit();
        }
        return UUID.fromString(uuid);
    }
}
