// Plain stand-in for the Twitter SDK in this project: what Twitter.initialize sets up.
package com.twitter.sdk.android.core;

import android.content.Context;

/**
 * Builder ignores the Context passed to it in this stub, while Twitter Kit's builder needs a
 * non-null context and keeps it.
 */
public class TwitterConfig {

    final DefaultLogger logger;
    final TwitterAuthConfig authConfig;
    final boolean debug;

    private TwitterConfig(DefaultLogger logger, TwitterAuthConfig authConfig, boolean debug) {
        this.logger = logger;
        this.authConfig = authConfig;
        this.debug = debug;
    }

    public static class Builder {
        private DefaultLogger mLogger;
        private TwitterAuthConfig mAuthConfig;
        private boolean mDebug;

        public Builder(Context context) {
        }

        public Builder logger(DefaultLogger logger) {
            mLogger = logger;
            return this;
        }

        public Builder twitterAuthConfig(TwitterAuthConfig authConfig) {
            mAuthConfig = authConfig;
            return this;
        }

        public Builder debug(boolean debug) {
            mDebug = debug;
            return this;
        }

        public TwitterConfig build() {
            return new TwitterConfig(mLogger, mAuthConfig, mDebug);
        }
    }
}
