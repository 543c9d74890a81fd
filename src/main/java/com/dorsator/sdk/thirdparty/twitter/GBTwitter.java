/*
 * Signs a player in through Twitter and hands the resulting OAuth token to the game server, either
 * to log in or to bind the Twitter account. twitterLogin configures the Twitter SDK from string
 * resources, then starts authorization with a TwitterAuthClient kept in a field. The host activity
 * must pass its onActivityResult through to this singleton so the client can finish the flow. On
 * success a loading dialog is shown and GameModel.isAccountBind picks the bind or login request.
 * That request's callback closes the dialog, toasts failures and reports to the caller's listener.
 */
package com.dorsator.sdk.thirdparty.twitter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.dorsator.sdk.GBSDKListener;
import com.dorsator.sdk.R;
import com.dorsator.sdk.http.request.login.GBHttpTWBindRequest;
import com.dorsator.sdk.http.request.login.GBHttpTWLoginRequest;
import com.dorsator.sdk.model.GBSDKUserModel;
import com.dorsator.sdk.model.GameModel;
import com.dorsator.sdk.util.GBSharedPreferences;
import com.dorsator.sdk.util.alert.GBToast;
import com.dorsator.sdk.util.dialogloading.GBDialogLoading;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.DefaultLogger;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.Twitter;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterConfig;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;

import java.util.HashMap;

public class GBTwitter {
    private static GBTwitter mInstance;
    private Context mContext;
    /**
     * Created anew by each authTwitter call and read by onActivityResult; it stays null until the
     * first login attempt, so results arriving before then are ignored.
     */
    private TwitterAuthClient mTwitterAuthClient;

    /**
     * Lazily creates the single shared instance; synchronized so that concurrent first calls
     * cannot build two.
     */
    public static synchronized GBTwitter getInstance() {
        if (mInstance == null) {
            mInstance = new GBTwitter();
        }
        return mInstance;
    }

    /**
     * 处理回调
     *
     * @param requestCode
     * @param resultCode
     * @param intent
     */
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (mTwitterAuthClient != null) {
            // Every result is forwarded; the Twitter client decides whether the request code
            // belongs to its own authorization flow.
            mTwitterAuthClient.onActivityResult(requestCode, resultCode, intent);
        }
    }

    public void twitterLogin(final Activity activity, final GBSDKListener listener) {
        // The SDK is re-initialized on every login call, before authorization, so the consumer key
        // and secret are in place when authorize runs.
        initTwitter(activity);
        authTwitter(activity, listener);
    }

    /**
     * initialize Twitter SDK.
     *
     * @param activity
     */
    private void initTwitter(Activity activity) {
        mContext = activity.getApplicationContext();
        // The consumer key and secret come from the app's string resources, so each build supplies
        // its own.
        String consumerKey = activity.getString(R.string.twitter_consumer_key);
        String consumerSecret = activity.getString(R.string.twitter_consumer_secret);
        TwitterConfig twitterConfig = new TwitterConfig.Builder(activity)
                .logger(new DefaultLogger(Log.DEBUG))
                .twitterAuthConfig(new TwitterAuthConfig(consumerKey, consumerSecret))
                .debug(true)
                .build();
        Twitter.initialize(twitterConfig);
    }

    /**
     * authorize the user with Twitter, then log in or bind the account with the returned token.
     */
    private void authTwitter(final Activity activity, final GBSDKListener listener) {
        mTwitterAuthClient = new TwitterAuthClient();
        // authorize starts Twitter's sign-in flow from this activity; one of the two callbacks
        // below runs when it completes.
        mTwitterAuthClient.authorize(activity, new Callback<TwitterSession>() {
            @Override
            public void failure(TwitterException e) {
                // On failure only the stack trace is printed; no dialog is shown and the listener
                // gets no call.
                e.printStackTrace();
            }

            @Override
            public void success(Result<TwitterSession> result) {
                TwitterAuthToken authToken = result.data.getAuthToken();
                String token = authToken.token;
                String secret = authToken.secret;
                String userName = result.data.getUserName();
                // getUserId returns a number, turned into a string here because the params map
                // holds strings only.
                String userId = "" + result.data.getUserId();

                // These four keys make up the request body for both the bind and the login
                // request.
                HashMap<String, String> params = new HashMap<>();
                params.put("token",token);
                params.put("tokenSecret",secret);
                params.put("userId",userId);
                params.put("userName",userName);
                // The dialog is posted to the UI thread because Android views may be touched only
                // there.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        GBDialogLoading.showWaitDialog(activity);
                    }
                });

                // A set isAccountBind selects the bind request; otherwise the Twitter token is
                // used to log in.
                if (GameModel.getInstance().isAccountBind == true){
                    new GBHttpTWBindRequest().request(activity, params, new GBSDKListener() {
                        @Override
                        public void login(final boolean isSuccess, final String messsage, final GBSDKUserModel userModel) {
                            super.login(isSuccess, messsage, userModel);
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    GBDialogLoading.closeDialog();
                                    if (isSuccess == false) {
                                        GBToast.showToast(activity, messsage);
                                    }
                                }
                            });
                            // On a successful bind the returned user becomes the current user in
                            // GameModel and is saved to shared preferences. A save error is only
                            // printed and does not stop the listener being told.
                            if (isSuccess) {
                                GameModel.getInstance().userModel = userModel;
                                try {
                                    GBSharedPreferences.saveUser(activity, userModel);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                if (listener != null) {
                                    // Bind results reach the caller only through message(true); a
                                    // failed bind ends with the toast alone.
                                    listener.message(true);
                                }
                            }
                        }
                    });
                }else{
                    new GBHttpTWLoginRequest().request(activity, params, new GBSDKListener() {
                        @Override
                        public void login(final boolean isSuccess, final String messsage, final GBSDKUserModel model) {
                            super.login(isSuccess, messsage, model);
                            if (listener != null) {
                                // Every login result, failed or not, is passed on with the extra
                                // flag false, before the dialog is closed on the UI thread.
                                listener.login(isSuccess, messsage, model,false);
                            }
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    GBDialogLoading.closeDialog();
                                    if (isSuccess == false) {
                                        GBToast.showToast(activity, messsage);
                                    }
                                }
                            });
                        }
                    });
                }
            }
        });
    }

    /**
     * Clears the active Twitter session.
     */
    public void twitterLogout() {
        // Skipped when TwitterCore has no session manager; otherwise the stored active session is
        // cleared.
        if (TwitterCore.getInstance().getSessionManager() != null){
            TwitterCore.getInstance().getSessionManager().clearActiveSession();
        }
    }
}
