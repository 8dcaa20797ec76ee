/*
 * Writes info and debug messages to Android's log, under one fixed tag unless a caller passes its
 * own.
 */
package com.dallavan.audiovideocutter.utils;

import android.util.Log;

/**
 * Debug log of the app.
 */
public class Logger {
    private static final String TAG = "AudioVideoCutter";

    public static void log(String message) {
        Log.i(TAG, message);
    }

    public static void log(String tag, String message) {
        Log.i(tag, message);
    }

    public static void debug(String message) {
        Log.d(TAG, message);
    }
}
