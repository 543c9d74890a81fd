// Plain stand-in for Google Play services' advertising id in this project: it answers one random id,
// made once per process, and logs each time it is asked.
package com.google.android.gms.ads.identifier;

import android.content.Context;
import android.util.Log;

import java.util.UUID;

public class AdvertisingIdClient {
    private static final String advertisingId = UUID.randomUUID().toString();

    public static Info getAdvertisingIdInfo(Context context) {
        Log.i("AdvertisingIdClient", "advertising id " + advertisingId);
        return new Info(advertisingId);
    }

    public static final class Info {
        private final String id;

        public Info(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }
    }
}
