// Plain stand-in for the Twitter SDK in this project: the error a Twitter call reports.
package com.twitter.sdk.android.core;

public class TwitterException extends RuntimeException {

    public TwitterException(String message) {
        super(message);
    }
}
