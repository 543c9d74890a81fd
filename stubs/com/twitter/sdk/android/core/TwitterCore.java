// Plain stand-in for the Twitter SDK in this project: the auth configuration and the session
// manager that keeps the active session.
package com.twitter.sdk.android.core;

public class TwitterCore {

    private static TwitterCore sInstance;
    private final SessionManager<TwitterSession> mSessionManager = new SessionManager<>();

    private TwitterCore() {}

    public static synchronized TwitterCore getInstance() {
        if (sInstance == null) {
            sInstance = new TwitterCore();
        }
        return sInstance;
    }

    /** Null until Twitter.initialize has run. */
    public TwitterAuthConfig getAuthConfig() {
        TwitterConfig config = Twitter.getConfig();
        return config == null ? null : config.authConfig;
    }

    public SessionManager<TwitterSession> getSessionManager() {
        return mSessionManager;
    }
}
