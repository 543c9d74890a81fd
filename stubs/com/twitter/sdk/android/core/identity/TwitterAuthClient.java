// Plain stand-in for the Twitter SDK in this project: starts the Twitter sign-in screen for result
// and reads its answer from the extras below.
package com.twitter.sdk.android.core.identity;

import android.app.Activity;
import android.content.Intent;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;

public class TwitterAuthClient {

    public static final String ACTION_SIGN_IN = "com.twitter.sdk.android.stub.SIGN_IN";
    /** Sent to the sign-in screen: the consumer key. */
    public static final String EXTRA_CONSUMER_KEY = "com.twitter.sdk.android.stub.CONSUMER_KEY";
    /** Answered by the sign-in screen: the token, secret, user id (a long) and user name, or an error. */
    public static final String EXTRA_TOKEN = "com.twitter.sdk.android.stub.TOKEN";
    public static final String EXTRA_SECRET = "com.twitter.sdk.android.stub.SECRET";
    public static final String EXTRA_USER_ID = "com.twitter.sdk.android.stub.USER_ID";
    public static final String EXTRA_USER_NAME = "com.twitter.sdk.android.stub.USER_NAME";
    public static final String EXTRA_ERROR = "com.twitter.sdk.android.stub.ERROR";

    private Callback<TwitterSession> mCallback;
    private int mRequestCode;

    /** Only one authorize waits at a time; a second one fails at once. */
    public void authorize(Activity activity, Callback<TwitterSession> callback) {
        TwitterAuthConfig config = TwitterCore.getInstance().getAuthConfig();
        if (config == null) {
            callback.failure(new TwitterException("Twitter is not initialized"));
        } else if (mCallback != null) {
            callback.failure(new TwitterException("Authorize already in progress"));
        } else {
            mCallback = callback;
            mRequestCode = config.getRequestCode();
            Intent intent = new Intent(ACTION_SIGN_IN).putExtra(EXTRA_CONSUMER_KEY, config.getConsumerKey());
            activity.startActivityForResult(intent, mRequestCode);
        }
    }

    /** Answers the waiting authorize when the request code is its own, else does nothing. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (mCallback == null || requestCode != mRequestCode) {
            return;
        }
        Callback<TwitterSession> callback = mCallback;
        mCallback = null;
        String error = data == null ? null : data.getStringExtra(EXTRA_ERROR);
        if (resultCode == Activity.RESULT_OK && error == null && data.hasExtra(EXTRA_TOKEN)
                && data.hasExtra(EXTRA_SECRET) && data.hasExtra(EXTRA_USER_ID)) {
            TwitterAuthToken authToken = new TwitterAuthToken(data.getStringExtra(EXTRA_TOKEN),
                    data.getStringExtra(EXTRA_SECRET));
            TwitterSession session = new TwitterSession(authToken, data.getLongExtra(EXTRA_USER_ID, 0),
                    data.getStringExtra(EXTRA_USER_NAME));
            TwitterCore.getInstance().getSessionManager().setActiveSession(session);
            callback.success(new Result<>(session));
        } else if (error != null) {
            callback.failure(new TwitterException(error));
        } else if (resultCode == Activity.RESULT_CANCELED) {
            callback.failure(new TwitterException("Authorization failed, request was canceled."));
        } else {
            callback.failure(new TwitterException("Authorization failed, result without token or user id."));
        }
    }
}
