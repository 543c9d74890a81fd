/*
 * Signs a player in with Google, then sends the account details to the game backend, either as a
 * login or as a bind to the current account. googleplayLogin stores the activity and listener,
 * builds a GoogleApiClient configured for email and an ID token for the server client id, and
 * starts the sign-in activity. The host activity must forward onActivityResult here. A matching
 * request code passes the returned account to updateData, which shows a wait dialog and picks the
 * bind or login request from GameModel's isAccountBind. The stored activity and listener are
 * shared by all later callbacks, so googleplayLogin must run first.
 */
package com.dorsator.sdk.thirdparty.googleplay;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.dorsator.sdk.GBSDKListener;
import com.dorsator.sdk.R;
import com.dorsator.sdk.http.request.login.GBHttpGooglePlayBindRequest;
import com.dorsator.sdk.http.request.login.GBHttpGooglePlayLoginRequest;
import com.dorsator.sdk.model.GBSDKUserModel;
import com.dorsator.sdk.model.GameModel;
import com.dorsator.sdk.util.GBSharedPreferences;
import com.dorsator.sdk.util.alert.GBToast;
import com.dorsator.sdk.util.dialogloading.GBDialogLoading;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.tasks.Task;

import java.util.HashMap;

public class GBGooglePlay {

    private static GBGooglePlay mInstance = null;
    private static String TAG = "GBGooglePlay";
    /**
     * Activity and listener from the most recent googleplayLogin; the request callbacks use them
     * for the dialog, toasts, saving and reporting.
     */
    private Activity mActivity;
    private GoogleApiClient mGoogleApiClient;
    private GBSDKListener mListener;

    private GBGooglePlay() {}

    public static synchronized GBGooglePlay getInstance() {
        if (mInstance == null) {
            mInstance = new GBGooglePlay();
        }
        return mInstance;
    }

    /**
     * Request code for the sign-in activity; onActivityResult acts only on results carrying it,
     * and it differs from the LINE code 1113.
     */
    private int GOOGLE_REQUEST_CODE = 1112;

    private void handleSignInResult(Task<GoogleSignInAccount> task) {
        try {
            GoogleSignInAccount account = task.getResult(ApiException.class);
            updateData(account);
        } catch (ApiException e) {
            Log.w(TAG, "signInResult:failed code=" + e.getStatusCode());
            Log.w(TAG, "signInResult:getMessage =" + e.getMessage());
            e.printStackTrace();
            updateData(null);
        }
    }
    /**
     * Requires mGoogleApiClient to be built by googleplayLogin first; the result returns through
     * the host activity's onActivityResult.
     */
    private void signIn(final Activity activity) {
        final Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
        activity.startActivityForResult(signInIntent, GOOGLE_REQUEST_CODE);
    }

    /**
     * A null account means sign-in failed, and the player only sees a toast. Otherwise each
     * non-null field is added under its key, so a missing field leaves the key out instead of
     * storing null. For example, an account without an email sends only playerId, displayName and
     * token.
     */
    private void updateData(final GoogleSignInAccount account) {
        if (account != null) {
            HashMap<String, String> _param = new HashMap<>();
            if (account.getId() != null) {
                _param.put("playerId", account.getId());
            }
            if (account.getDisplayName() != null) {
                _param.put("displayName", account.getDisplayName());
            }
            if (account.getEmail() != null) {
                _param.put("email", account.getEmail());
            }
            if (account.getIdToken() != null) {
                _param.put("token", account.getIdToken());
            }

            // Posted to the UI thread because the dialog is a view operation.
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    GBDialogLoading.showWaitDialog(mActivity);
                }
            });
            // Bind mode links Google to the account already signed in. Only success updates and
            // persists the user and calls message(true); failure shows a toast.
            if (GameModel.getInstance().isAccountBind) {
                GBHttpGooglePlayBindRequest _request = new GBHttpGooglePlayBindRequest();
                _request.request(mActivity, _param, new GBSDKListener(){
                    @Override
                    public void login(final boolean isSuccess, final String message, GBSDKUserModel userModel) {
                        super.login(isSuccess, message, userModel);
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                GBDialogLoading.closeDialog();
                                if(!isSuccess){
                                    GBToast.showToast(mActivity, message);
                                }
                            }
                        });
                        if(isSuccess) {
                            GameModel.getInstance().userModel = userModel;
                            try {
                                // A failed save is printed and does not stop the listener from
                                // being told the bind succeeded.
                                GBSharedPreferences.saveUser(mActivity,userModel);
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                            if(mListener!=null){
                                mListener.message(true);
                            }
                        }
                    }
                });
            } else {
                GBHttpGooglePlayLoginRequest _request = new GBHttpGooglePlayLoginRequest();
                _request.request(mActivity, _param, new GBSDKListener() {
                    @Override
                    public void login(final boolean isSuccess, final String message, GBSDKUserModel model) {
                        super.login(isSuccess, message, model);
                        // In login mode every result is passed to the caller with the extra
                        // argument false, before the dialog close is posted.
                        if(mListener!=null){
                            mListener.login(isSuccess, message, model,false);
                        }
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                GBDialogLoading.closeDialog();
                                if(!isSuccess){
                                    GBToast.showToast(mActivity, message);
                                }
                            }
                        });
                    }
                });
            }
        } else {
            Log.i(TAG, "Google 登录失败");
            GBToast.showToast(mActivity, "Google login failed");
        }
    }

    public void googleplayLogin(Activity activity , GBSDKListener listener) {
        mActivity = activity;
        mListener = listener;
        // The server client id from resources is passed to requestIdToken, so the account carries
        // an ID token for the backend's "token" parameter.
        String _googlePlayId = activity.getString(R.string.google_server_client_id);
        if(_googlePlayId==null){
            Log.i(TAG,"GBGooglePlay 没有设置google_server_client_id");
            return;
        }

        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestIdToken(_googlePlayId)
                .build();
        // A new client is built on every login, replacing the one googleplayLogout signs out of.
        mGoogleApiClient = new GoogleApiClient.Builder(activity)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();

        signIn(activity);
    }

    public void googleplayLogout() {
        // Does nothing if no login has built a client yet.
        if(mGoogleApiClient!=null){
            Auth.GoogleSignInApi.signOut(mGoogleApiClient);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data){
        // resultCode is not checked. A cancelled or failed sign-in yields a null account, which
        // updateData turns into the failure toast.
        if (requestCode == GOOGLE_REQUEST_CODE) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            updateData(result.getSignInAccount());
        }
    }
}
