/*
 * The static initializer loads the native library that implements rpek.
 */
package com.velrarel.cloud;

public class RpekUtil {

    static {
        System.loadLibrary("rpek");
    }

    public static native String rpek(String bookId);
}
