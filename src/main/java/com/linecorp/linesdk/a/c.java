/*
 * Holds one shared object built from a fixed string and starts a one-time background task on it.
 * a(Context) sets flag b and passes the application context to a new single-thread executor, whose
 * task calls a(Context) on that shared object; a() returns the object.
 */
package com.linecorp.linesdk.a;

import android.content.Context;
import android.support.annotation.NonNull;

import java.util.concurrent.Executors;

public final class c {
    private static final com.linecorp.a.a.a.b a = new com.linecorp.a.a.a.b("com.linecorp.linesdk.sharedpreference.encryptionsalt");
    private static volatile boolean b = false;

    // Runs the one-time initialisation on a background thread.
    public static void a(@NonNull Context context) {
        if (!b) {
            b = true;
            // Passing the application context means the background task keeps no reference to the
            // caller's Activity.
            Executors.newSingleThreadExecutor().execute(new a(context.getApplicationContext()));
        }

    }

    @NonNull
    public static com.linecorp.a.a.a.b a() {
        return a;
    }

    private static final class a implements Runnable {
        @NonNull
        private final Context a;

        a(@NonNull Context appContext) {
            this.a = appContext;
        }

        @Override
        public final void run() {
            c.a.a(this.a);
        }
    }
}
