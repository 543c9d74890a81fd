/*
 * Signs a player in with LINE, then sends the profile and access token to the game backend, as a
 * bind or a login depending on GameModel's isAccountBind. lineLogin stores the activity and
 * listener, builds a LINE API client for the channel id from resources, and launches the LINE
 * login activity. The host activity must forward onActivityResult. On a success response code, the
 * profile fields go to the backend request while a wait dialog is shown. Cancel and other failures
 * are only logged. lineLogout uses the client from the last lineLogin.
 */
package com.dorsator.sdk.thirdparty.line;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.dorsator.sdk.GBSDKListener;
import com.dorsator.sdk.R;
import com.dorsator.sdk.http.request.login.GBHttpLineBindRequest;
import com.dorsator.sdk.http.request.login.GBHttpLineLoginRequest;
import com.dorsator.sdk.model.GBSDKUserModel;
import com.dorsator.sdk.model.GameModel;
import com.dorsator.sdk.util.GBSharedPreferences;
import com.dorsator.sdk.util.alert.GBToast;
import com.dorsator.sdk.util.dialogloading.GBDialogLoading;
import com.linecorp.linesdk.api.LineApiClient;
import com.linecorp.linesdk.api.LineApiClientBuilder;
import com.linecorp.linesdk.auth.LineLoginApi;
import com.linecorp.linesdk.auth.LineLoginResult;

import java.util.HashMap;

public class GBLine {

    private static GBLine mInstance = null;
    private static String TAG = "GBLine";
    /**
     * Static, so the client built by the most recent login stays available to lineLogout; it is
     * built from the application context, not the activity.
     */
    private static LineApiClient mLineApiClient;
    /**
     * Request code for the LINE login activity; onActivityResult ignores results with any other
     * code, and it differs from Google's 1112.
     */
    private static final int LINE_REQUEST_CODE = 1113;
    /**
     * Activity and listener from the latest lineLogin; the asynchronous request callbacks rely on
     * them.
     */
    private Activity mActivity;
    private GBSDKListener mListener;

    private GBLine() {}

    public static synchronized GBLine getInstance() {
        if (mInstance == null) {
            mInstance = new GBLine();
        }
        return mInstance;
    }

    public void lineLogin(Activity activity , GBSDKListener listener) {
        mActivity = activity;
        mListener = listener;

        String _channelId = activity.getString(R.string.line_channel_id);
        // Rebuilt on every login, replacing any earlier client.
        mLineApiClient = new LineApiClientBuilder(mActivity.getApplicationContext(), _channelId).build();
        // If the login intent cannot be created or started, the error is only logged, and the
        // listener is never called.
        try{
            Intent _intent = LineLoginApi.getLoginIntent(mActivity,_channelId);
            mActivity.startActivityForResult(_intent, LINE_REQUEST_CODE);
        } catch(Exception e) {
            Log.e("ERROR", e.toString());
        }
    }

    public void lineLogout() {
        // Does nothing when no login has run; any exception from the logout call is printed and
        // swallowed.
        if(mLineApiClient!=null){
            try {
                mLineApiClient.logout();
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }



    public void onActivityResult(int requestCode, int resultCode, Intent data){
        if(requestCode == LINE_REQUEST_CODE){
            LineLoginResult result = LineLoginApi.getLoginResultFromIntent(data);
            // Only SUCCESS contacts the backend; CANCEL and every other code are logged with no
            // callback or toast.
            switch (result.getResponseCode()) {
                case SUCCESS:
                    // Success
                    HashMap<String, String> _lineParam = new HashMap<String, String>();
                    // Each value is added only when present, under "playId", "playName" and
                    // "token", so a profile without a display name sends just the id and token.
                    if (result.getLineProfile().getUserId() != null) {
                        _lineParam.put("playId", result.getLineProfile().getUserId());
                    }
                    if (result.getLineProfile().getDisplayName() != null) {
                        _lineParam.put("playName", result.getLineProfile().getDisplayName());
                    }
                    if (result.getLineCredential() != null && result.getLineCredential().getAccessToken() != null) {
                        _lineParam.put("token", result.getLineCredential().getAccessToken().getTokenString());
                    }
                    // The dialog is shown on the UI thread because it is a view operation.
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            GBDialogLoading.showWaitDialog(mActivity);
                        }
                    });
                    // Bind mode links LINE to the signed-in account. Only success updates and
                    // persists the user and calls message(true); failure shows a toast.
                    if(GameModel.getInstance().isAccountBind){
                        GBHttpLineBindRequest _request = new GBHttpLineBindRequest();
                        _request.request(mActivity, _lineParam, new GBSDKListener(){
                            @Override
                            public void login(boolean isSuccess, final String message, GBSDKUserModel userModel) {
                                super.login(isSuccess,message,userModel);
                                mActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        GBDialogLoading.closeDialog();
                                        if(!isSuccess){
                                            GBToast.showToast(mActivity, message);
                                        }
                                    }
                                });
                                if(isSuccess){
                                    GameModel.getInstance().userModel = userModel;
                                    try {
                                        // A failed save is printed and does not stop the listener
                                        // from being told the bind succeeded.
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
                    }else {
                        GBHttpLineLoginRequest _request = new GBHttpLineLoginRequest();
                        _request.request(mActivity, _lineParam, new GBSDKListener() {
                            @Override
                            public void login(boolean isSuccess, final String message, GBSDKUserModel userModel) {
                                super.login(isSuccess, message, userModel);
                                // In login mode every result is passed to the caller with the
                                // extra argument false, before the dialog close is posted.
                                if(mListener!=null){
                                    mListener.login(isSuccess, message, userModel,false);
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
                    break;
                case CANCEL:
                    // Login canceled by user
                    Log.e("ERROR", "LINE Login Canceled by user!!");
                    break;
                default:
                    // Login failed due to other error
                    Log.e("ERROR", "Login FAILED!");
                    // The error data from the LINE result is logged alongside the failure message.
                    Log.e("ERROR", result.getErrorData().toString());
            }
        }
    }
}
