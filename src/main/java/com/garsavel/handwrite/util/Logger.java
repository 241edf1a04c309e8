/*
 * A single shared instance writes debug and error lines to logcat under the tag handwrite, so
 * callers pass only the message.
 */
package com.garsavel.handwrite.util;

import android.util.Log;

/** The app's log, under one tag. */
public class Logger {
    private static final String TAG = "handwrite";
    private static final Logger sLogger = new Logger();

    public static Logger getLogger() {
        return sLogger;
    }

    public void d(String msg) {
        Log.d(TAG, msg);
    }

    public void e(String msg) {
        Log.e(TAG, msg);
    }
}
