// Plain stand-in for the outside "pmg" library that GBSDKActivity starts in onCreate; it only logs.
package com.pmg;

import android.app.Activity;
import android.util.Log;

public class pmg {

    public static void Start(Activity activity) {
        Log.i("pmg", "Start " + activity);
    }
}
