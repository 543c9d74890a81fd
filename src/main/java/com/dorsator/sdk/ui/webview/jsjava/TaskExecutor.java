/*
 * Runs a runnable on the main looper's thread after a delay in milliseconds, through one shared
 * Handler.
 */
package com.dorsator.sdk.ui.webview.jsjava;

import android.os.Handler;
import android.os.Looper;

public class TaskExecutor {
    private static final Handler mHandler = new Handler(Looper.getMainLooper());

    public static void scheduleTaskOnUiThread(long delay, Runnable runnable) {
        mHandler.postDelayed(runnable, delay);
    }
}
