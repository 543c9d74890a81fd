// Plain stand-in for Facebook's app events in this project: it keeps each call it is told in
// AppEventsLogger.events (one line: name, then parameters) and logs it; nothing is sent anywhere.
package com.facebook.appevents;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Currency;
import java.util.List;
import java.util.TreeMap;

public class AppEventsLogger {
    public static final List<String> events = Collections.synchronizedList(new ArrayList<String>());

    private AppEventsLogger() {
    }

    private static void keep(String event) {
        events.add(event);
        Log.i("AppEventsLogger", event);
    }

    private static String params(Bundle bundle) {
        TreeMap<String, Object> map = new TreeMap<>();
        if (bundle != null) {
            for (String key : bundle.keySet()) {
                map.put(key, bundle.get(key));
            }
        }
        return map.toString();
    }

    /**
     * The application is ignored here; the Facebook SDK's activateApp uses it to log the app's
     * launch and track its sessions.
     */
    public static void activateApp(Application application) {
        keep("activateApp");
    }

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public void logEvent(String eventName) {
        keep(eventName);
    }

    public void logEvent(String eventName, Bundle parameters) {
        keep(eventName + " " + params(parameters));
    }

    public void logPurchase(BigDecimal purchaseAmount, Currency currency, Bundle parameters) {
        keep("purchase " + purchaseAmount.toPlainString() + " " + currency.getCurrencyCode() + " " + params(parameters));
    }
}
