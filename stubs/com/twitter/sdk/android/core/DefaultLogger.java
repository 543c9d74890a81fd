// Plain stand-in for the Twitter SDK in this project: logs at or above its level to Android's log.
package com.twitter.sdk.android.core;

import android.util.Log;

public class DefaultLogger {

    private static final String TAG = "Twitter";
    private final int mLogLevel;

    public DefaultLogger(int logLevel) {
        mLogLevel = logLevel;
    }

    void d(String message) {
        if (mLogLevel <= Log.DEBUG) {
            Log.d(TAG, message);
        }
    }
}
