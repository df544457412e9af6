/*
 * Writes info messages, error messages and exceptions with their stack traces to Android's log
 * under one fixed tag.
 */
package com.obvotor.ad.util;

import android.util.Log;

public class LogUtil {

    private static final String TAG = "obvotor.ad";

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }

    public static void w(Exception e) {
        Log.w(TAG, e);
    }
}
