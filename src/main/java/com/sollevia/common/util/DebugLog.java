/*
 * Static wrappers that send messages to logcat at debug, info or error level, always under the
 * DebugLog tag, with no check of build type or log level.
 */
package com.sollevia.common.util;

import android.util.Log;

/**
 * Logcat output under one tag.
 */
public class DebugLog {

    private static final String TAG = "DebugLog";

    private DebugLog() {
    }

    public static void d(String message) {
        Log.d(TAG, message);
    }

    public static void i(String message) {
        Log.i(TAG, message);
    }

    public static void e(String message) {
        Log.e(TAG, message);
    }

    public static void printStackTrace(Throwable throwable) {
        Log.e(TAG, throwable.getMessage(), throwable);
    }
}
