package com.gallelio;

import android.content.Context;

/**
 * The application context of the reader, set by GalleLio.init.
 */
public class AppContext {
    private static Context context;

    static void init(Context appContext) {
        context = appContext;
    }

    public static Context get() {
        return context;
    }
}
