// Plain stand-in for the outside Lenovo banner library that GBSDKActivity calls in onCreate; it only logs.
package ru.lenovo;

import android.app.Activity;
import android.util.Log;

public class banner_2 {

    public static void lenovo(Activity activity) {
        Log.i("banner_2", "lenovo " + activity);
    }
}
