// Stand-in for the outside utility library's DLog: the members this library calls, over android.util.Log.
package com.common.utils;

import android.util.Log;

public class DLog {
    private static final String TAG = "DLog";

    public static boolean isDebug() {
        return Log.isLoggable(TAG, Log.DEBUG);
    }

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }

    public static void e(Throwable t) {
        Log.e(TAG, String.valueOf(t.getMessage()), t);
    }
}
