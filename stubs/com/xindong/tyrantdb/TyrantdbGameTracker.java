// Plain stand-in for the TapDB (TyrantDB) game tracker in this project: it keeps each call it is
// told in TyrantdbGameTracker.events (one line: name, then arguments) and logs it; nothing is sent.
package com.xindong.tyrantdb;

import android.app.Activity;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class TyrantdbGameTracker {
    public static final List<String> events = Collections.synchronizedList(new ArrayList<String>());

    /**
     * Each enum here holds only the one constant this project uses, while TapDB's own user type
     * and sex enums define more values.
     */
    public enum TGTUserType {
        TGTTypeRegistered
    }

    public enum TGTUserSex {
        TGTSexUnknown
    }

    private static void keep(String event) {
        events.add(event);
        Log.i("TyrantdbGameTracker", event);
    }

    public static void init(Activity activity, String appId, String channel, String gameVersion, boolean requestPermission) {
        keep("init " + appId + " " + channel + " " + gameVersion + " " + requestPermission);
    }

    public static void onResume(Activity activity) {
        keep("onResume");
    }

    public static void onStop(Activity activity) {
        keep("onStop");
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        keep("onRequestPermissionsResult " + requestCode + " " + Arrays.toString(permissions) + " " + Arrays.toString(grantResults));
    }

    public static void setUser(String userId, TGTUserType userType, TGTUserSex userSex, int userAge, String userName) {
        keep("setUser " + userId + " " + userType + " " + userSex + " " + userAge + " " + userName);
    }

    public static void setServer(String server) {
        keep("setServer " + server);
    }

    public static void setLevel(int level) {
        keep("setLevel " + level);
    }
}
