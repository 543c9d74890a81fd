// Plain stand-in for the Line SDK's encryption helper in this project: keeps a random salt in the
// shared preferences named by its string, made once on first set-up.
package com.linecorp.a.a.a;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.security.SecureRandom;

public class b {

    private static final String KEY_SALT = "salt";
    private static final int SALT_BYTES = 16;

    private final String a;

    public b(String sharedPreferenceName) {
        this.a = sharedPreferenceName;
    }

    public synchronized void a(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(a, Context.MODE_PRIVATE);
        if (preferences.getString(KEY_SALT, null) == null) {
            byte[] salt = new byte[SALT_BYTES];
            new SecureRandom().nextBytes(salt);
            preferences.edit().putString(KEY_SALT, Base64.encodeToString(salt, Base64.NO_WRAP)).apply();
        }
    }
}
