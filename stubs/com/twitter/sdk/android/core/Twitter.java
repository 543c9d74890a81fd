// Plain stand-in for the Twitter SDK in this project: takes the configuration that TwitterCore
// and the sign-in use.
package com.twitter.sdk.android.core;

public final class Twitter {

    private static TwitterConfig sConfig;

    private Twitter() {}

    public static synchronized void initialize(TwitterConfig config) {
        sConfig = config;
        if (config.debug && config.logger != null) {
            config.logger.d("initialized");
        }
    }

    static synchronized TwitterConfig getConfig() {
        return sConfig;
    }
}
