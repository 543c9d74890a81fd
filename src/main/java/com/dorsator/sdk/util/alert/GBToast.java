/*
 * Shows a message as a short Android toast.
 */
package com.dorsator.sdk.util.alert;

import android.content.Context;
import android.widget.Toast;

public class GBToast {

    public static void showToast(Context context, String message){
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
