// Plain stand-in for the Twitter SDK in this project: the app's consumer key and secret.
package com.twitter.sdk.android.core;

public class TwitterAuthConfig {

    /** The request code of the sign-in screen. */
    public static final int REQUEST_CODE = 140;

    private final String mConsumerKey;
    private final String mConsumerSecret;

    public TwitterAuthConfig(String consumerKey, String consumerSecret) {
        mConsumerKey = consumerKey;
        mConsumerSecret = consumerSecret;
    }

    public String getConsumerKey() {
        return mConsumerKey;
    }

    public int getRequestCode() {
        return REQUEST_CODE;
    }
}
