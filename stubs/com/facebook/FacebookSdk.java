// Plain stand-in for the Facebook SDK in this project: keeps the application it is initialised with.
package com.facebook;

import android.content.Context;
import android.util.Log;

/**
 * Stores the context; getSdkVersion gives fixed text, not the Facebook SDK's real version.
 */
public final class FacebookSdk {

    private static final String TAG = "FacebookSdk";
    private static final String SDK_VERSION = "stub";
    private static boolean sDebugEnabled;
    private static Context sApplicationContext;

    private FacebookSdk() {}

    public static synchronized void setIsDebugEnabled(boolean enabled) {
        sDebugEnabled = enabled;
    }

    public static synchronized void sdkInitialize(Context context) {
        sApplicationContext = context.getApplicationContext();
        if (sDebugEnabled) {
            Log.d(TAG, "initialized for " + sApplicationContext.getPackageName());
        }
    }

    public static String getSdkVersion() {
        return SDK_VERSION;
    }
}
