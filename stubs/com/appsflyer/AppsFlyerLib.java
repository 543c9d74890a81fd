// Plain stand-in for the AppsFlyer SDK in this project: it keeps each call it is told in
// AppsFlyerLib.events (one line: name, then values) and logs it; nothing is sent anywhere.
package com.appsflyer;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class AppsFlyerLib {
    public static final List<String> events = Collections.synchronizedList(new ArrayList<String>());
    private static final AppsFlyerLib instance = new AppsFlyerLib();

    public static AppsFlyerLib getInstance() {
        return instance;
    }

    private void keep(String event) {
        events.add(event);
        Log.i("AppsFlyerLib", event);
    }

    public void init(String devKey, Object conversionListener, Context context) {
        keep("init " + devKey);
    }

    public void startTracking(Application application) {
        keep("startTracking");
    }

    public void sendDeepLinkData(Activity activity) {
        keep("sendDeepLinkData");
    }

    public void reportTrackSession(Context context) {
        keep("reportTrackSession");
    }

    public void trackEvent(Context context, String eventName, Map<String, Object> eventValues) {
        keep(eventName + " " + (eventValues == null ? "{}" : new TreeMap<>(eventValues).toString()));
    }
}
