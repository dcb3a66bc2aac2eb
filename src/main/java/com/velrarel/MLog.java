package com.velrarel;

import android.util.Log;

/**
 * The app's log, written to logcat under each caller's tag.
 */
public class MLog {

    public static void debug(String tag, String message) {
        Log.d(tag, message);
    }

    public static void warning(String tag, String message) {
        Log.w(tag, message);
    }

    public static void error(String tag, String message, Throwable throwable) {
        Log.e(tag, message, throwable);
    }
}
