/*
 * Signs a player in with Facebook, then either logs them into the game backend or binds the
 * Facebook account to the current one, depending on GameModel's isAccountBind flag. facebookLogin
 * creates a fresh CallbackManager, starts the read-permission login and registers the callback.
 * The host activity must pass its onActivityResult to this singleton so the manager can deliver
 * the outcome. On success the user id and access token go to a bind or login request, and a wait
 * dialog stays up until that request answers. facebookLogout only clears the Facebook session.
 */
package com.dorsator.sdk.thirdparty.facebook;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.dorsator.sdk.GBSDKListener;
import com.dorsator.sdk.http.request.login.GBHttpFBBindRequest;
import com.dorsator.sdk.http.request.login.GBHttpFBLoginRequest;
import com.dorsator.sdk.model.GBSDKUserModel;
import com.dorsator.sdk.model.GameModel;
import com.dorsator.sdk.util.GBSharedPreferences;
import com.dorsator.sdk.util.alert.GBToast;
import com.dorsator.sdk.util.dialogloading.GBDialogLoading;

import java.util.Collections;
import java.util.HashMap;

public class GBFacebook {

    private static GBFacebook mInstance = null;
    private CallbackManager mCallbackManager;

    private GBFacebook() {}

    /**
     * Lazily creates the single shared instance; synchronized so two first calls on different
     * threads still get the same object.
     */
    public static synchronized GBFacebook getInstance() {
        if (mInstance == null) {
            mInstance = new GBFacebook();
        }
        return mInstance;
    }


    public void facebookLogin(final Activity activity , final GBSDKListener listener) {
        // A new manager per attempt ties the callback registered below to this login only;
        // onActivityResult clears it after one forwarded result.
        mCallbackManager = CallbackManager.Factory.create();
        // Only the public_profile read permission is requested.
        LoginManager.getInstance().logInWithReadPermissions(activity, Collections.singletonList("public_profile"));
        LoginManager.getInstance().registerCallback(mCallbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(final LoginResult loginResult) {
                        // The access token string and Facebook user id are the only values sent to
                        // the backend, under the keys "userId" and "token".
                        final String token = loginResult.getAccessToken().getToken();
                        final String userId = loginResult.getAccessToken().getUserId();

                        // The dialog and toast calls are posted to the UI thread because they
                        // touch views.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                GBDialogLoading.showWaitDialog(activity);
                            }
                        });


                        HashMap<String,String> _param = new HashMap<String,String>();
                        _param.put("userId",userId);
                        _param.put("token",token);
                        // Bind mode attaches Facebook to the account already signed in; otherwise
                        // this is a fresh login.
                        if(GameModel.getInstance().isAccountBind){
                            GBHttpFBBindRequest _request = new GBHttpFBBindRequest();
                            _request.request(activity,_param,new GBSDKListener(){
                                @Override
                                public void login(final boolean isSuccess, final String message, GBSDKUserModel userModel) {
                                    // Closing the dialog is posted first; on failure the message
                                    // is only shown as a toast and the outer listener is not
                                    // called.
                                    super.login(isSuccess,message,userModel);
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            GBDialogLoading.closeDialog();
                                            if(!isSuccess){
                                                GBToast.showToast(activity, message);
                                            }
                                        }
                                    });
                                    // On a successful bind, the returned user replaces the
                                    // in-memory user and is persisted. A failed save is printed
                                    // and does not stop listener.message(true).
                                    if (isSuccess) {
                                        GameModel.getInstance().userModel = userModel;
                                        try {
                                            GBSharedPreferences.saveUser(activity,userModel);
                                        }catch (Exception e){
                                            e.printStackTrace();
                                        }
                                        if(listener!=null){
                                            listener.message(true);
                                        }
                                    }
                                }
                            });
                        }else {
                            GBHttpFBLoginRequest _request = new GBHttpFBLoginRequest();
                            _request.request(activity, _param, new GBSDKListener() {
                                @Override
                                public void login(final boolean isSuccess, final String message, GBSDKUserModel gbsdkUserModel) {
                                    super.login(isSuccess, message, gbsdkUserModel);
                                    // Every login result, success or failure, is passed to the
                                    // caller with the extra argument false, before the dialog
                                    // close is posted.
                                    if(listener!=null){
                                        listener.login(isSuccess, message, gbsdkUserModel,false);
                                    }
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            GBDialogLoading.closeDialog();
                                            if(!isSuccess){
                                                GBToast.showToast(activity, message);
                                            }
                                        }
                                    });
                                }
                            });
                        }
                    }

                    @Override
                    public void onCancel() {

                    }

                    // Errors are only printed. The wait dialog has not been shown at this point,
                    // so there is nothing to close, and the listener is not called.
                    @Override
                    public void onError(FacebookException e) {
                        e.printStackTrace();
                    }
                });
    }

    public void facebookLogout() {
        LoginManager.getInstance().logOut();

    }

    public void onActivityResult(int requestCode, int resultCode, Intent data){
        // A null manager means no login is pending, so the result is not forwarded.
        if(mCallbackManager!=null){
            mCallbackManager.onActivityResult(requestCode, resultCode, data);
            // Cleared so only the first result after facebookLogin reaches the callback.
            mCallbackManager = null;
        }
    }
}
