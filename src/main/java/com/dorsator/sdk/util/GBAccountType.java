/*
 * Tells whether a whole account string matches Android's email address pattern.
 */
package com.dorsator.sdk.util;

import android.util.Patterns;

public class GBAccountType {

    public static boolean isEmail(String account) {
        return Patterns.EMAIL_ADDRESS.matcher(account).matches();
    }
}
