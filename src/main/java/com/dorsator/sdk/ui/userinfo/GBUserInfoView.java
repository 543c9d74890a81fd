/*
 * Builds the in-game user-center panel inside the Activity's content root and routes all its
 * clicks through onMultiClick, which dispatches on the view id. initUI reveals optional sections
 * from state in the GameModel singleton (test-user login box, bind row, reminder dot) and hides
 * logout when no listener was given. Logout sends a server request, signs out of the matching
 * third-party provider, clears the logged-in flag and cookies, then closes the panel and notifies
 * the caller's listener. removeUserInfoView clears GBLoginManager's mIsInUserInfo flag and
 * detaches the panel by id. The panel therefore depends on the shared GameModel and GBLoginManager
 * state rather than on its own fields.
 */
package com.dorsator.sdk.ui.userinfo;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.dorsator.sdk.GBSDKListener;
import com.dorsator.sdk.R;
import com.dorsator.sdk.http.request.login.GBHttpLogoutRequest;
import com.dorsator.sdk.http.request.login.GBHttpManagerLoginRequest;
import com.dorsator.sdk.model.GBButtonModel;
import com.dorsator.sdk.model.GBSDKUserModel;
import com.dorsator.sdk.model.GameModel;
import com.dorsator.sdk.thirdparty.facebook.GBFacebook;
import com.dorsator.sdk.thirdparty.googleplay.GBGooglePlay;
import com.dorsator.sdk.thirdparty.line.GBLine;
import com.dorsator.sdk.ui.login.GBLoginManager;
import com.dorsator.sdk.ui.webview.WebViewManager;
import com.dorsator.sdk.util.GBOnMultiClickListener;
import com.dorsator.sdk.util.GBSharedPreferences;
import com.dorsator.sdk.util.alert.GBToast;
import com.dorsator.sdk.util.dialogloading.GBDialogLoading;

import java.util.HashMap;

public class GBUserInfoView extends GBOnMultiClickListener{

    private Activity mContext;
    private Button mRemindIcon;
    private GBSDKListener mListener;
    private EditText muserEditText;
    private View mView;

    /**
     * The UI is built inside the constructor, so it must run on the UI thread.
     */
    public GBUserInfoView(Activity context,View view,GBSDKListener gbSDKListener){
        this.mContext = context;
        this.mListener = gbSDKListener;
        this.mView = view;

        this.initUI();
    }

    private void initUI(){

        //全局布局
        ViewGroup layout = this.mContext.findViewById(android.R.id.content);
        // attachToRoot is true, so the panel is added to the content root immediately. The
        // findViewById calls below rely on that to find its children.
        LayoutInflater.from(this.mContext).inflate(R.layout.gb_userinfo,layout,true);

        // Every clickable element uses this object as its listener. The inherited handler forwards
        // to onMultiClick.
        this.mContext.findViewById(R.id.gb_userinfo_close).setOnClickListener(this);
        this.mContext.findViewById(R.id.gb_userinfo_icon).setOnClickListener(this);
        this.mContext.findViewById(R.id.gb_userinfo_security).setOnClickListener(this);
        this.mContext.findViewById(R.id.gb_userinfo_feedback).setOnClickListener(this);
        this.mContext.findViewById(R.id.gb_userinfo_logout).setOnClickListener(this);
        this.mContext.findViewById(R.id.gb_manager_login_btn).setOnClickListener(this);

        this.mRemindIcon = this.mContext.findViewById(R.id.gb_userinfo_remind_icon);
        this.muserEditText = this.mContext.findViewById(R.id.gb_manager_login_edit);

        RelativeLayout loginLayout = this.mContext.findViewById(R.id.gb_manager_login);
        // for test users, show the edit text to log in with another uid
        if (GameModel.getInstance().userModel != null) {
            // The manager-login box is shown only when a user is present and the config marks that
            // uid as a test user.
            if (GameModel.getInstance().configModel.isTestUser(GameModel.getInstance().userModel.uid)) {
                loginLayout.setVisibility(View.VISIBLE);
            }
        }
        // 没有监听时不显示注销按钮
        if (this.mListener == null) {
            // Logout ends by calling mListener.logout, so the button is hidden when there is no
            // one to notify.
            this.mContext.findViewById(R.id.gb_userinfo_logout).setVisibility(View.GONE);
        }

        // 青龙用户需要显示绑定界面
        if (GameModel.getInstance().userModel != null && GameModel.getInstance().userModel.isQLUser()) {
            RelativeLayout bindLayout = this.mContext.findViewById(R.id.gb_user_bind);
            bindLayout.setVisibility(View.VISIBLE);
            // Clicks on the bind row reach the gb_user_bind branch of onMultiClick.
            bindLayout.setOnClickListener(this);
        }

        // 小红点显示
        if (GameModel.getInstance().isShowRemind)
            this.mRemindIcon.setVisibility(View.VISIBLE);
    }

    private void managerLogin(){
        // An empty uid shows a toast and sends no request.
        if (this.muserEditText.getText().length() == 0) {
            GBToast.showToast(this.mContext, "请输入用户uid");
            return;
        }
        HashMap<String ,String> map = new HashMap<>();
        map.put("userUid", this.muserEditText.getText().toString());
        // Both the target uid and the current user's uid are sent. The box is shown only when
        // userModel exists, so userModel is set when this runs.
        map.put("uid",GameModel.getInstance().userModel.uid);

        GBHttpManagerLoginRequest request = new GBHttpManagerLoginRequest();
        GBDialogLoading.showWaitDialog(this.mContext);
        request.request(this.mContext, map, new GBSDKListener() {
            @Override
            public void login(final boolean isSuccess, String message, final GBSDKUserModel userModel) {
                super.login(isSuccess, message, userModel);
                // The UI work is posted with runOnUiThread, so the toast and dialog close run on
                // the UI thread whichever thread delivers the callback.
                mContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isSuccess) {

                            try {
                                GBSharedPreferences.saveUser(mContext, userModel);
                            }catch (Exception e) {
                                e.printStackTrace();
                            }
                            GBToast.showToast(mContext, "已经获取用户的uid，token信息，请注销或者重启游戏");
                        }
                        // The dialog is closed on both success and failure.
                        GBDialogLoading.closeDialog();
                    }
                });
            }
        });
    }
    public void logout(final GBSDKListener listener) {

        HashMap<String ,String> map = new HashMap<>();
        map.put("uid",GameModel.getInstance().userModel.uid);
        map.put("token",GameModel.getInstance().userModel.token);

        GBHttpLogoutRequest requset = new GBHttpLogoutRequest();
        // The request is started without waiting for its reply. Provider sign-out and local
        // clearing follow straight away, and the listener gets the server result later.
        requset.request(mContext, map, listener);
        String logintype = GameModel.getInstance().userModel.logintype;
        // The login type is matched without regard to case. Any other type gets no provider
        // sign-out.
        if (logintype.equalsIgnoreCase("Facebook")) {
            GBFacebook.getInstance().facebookLogout();
        }else if (logintype.equalsIgnoreCase("GooglePlay")) {
            GBGooglePlay.getInstance().googleplayLogout();
        }else if (logintype.equalsIgnoreCase("Line")) {
            GBLine.getInstance().lineLogout();
        }
        // Local logged-out state is set before the server has answered.
        GameModel.getInstance().isLogined = false;
        // clear all cookie for game login and logout
        GBSharedPreferences.clearCookies(this.mContext);
    }


    @Override
    public void onMultiClick(View v) {
        int id = v.getId();
        if (id == R.id.gb_userinfo_close) {
            this.removeUserInfoView();
        } else if (id == R.id.gb_userinfo_security) {
            String url = GameModel.getInstance().getUrlString("user");
            WebViewManager.getInstance().loadWithUrl(this.mContext, url);
        } else if (id == R.id.gb_userinfo_feedback) {
            String url = GameModel.getInstance().getUrlString("feedback");
            WebViewManager.getInstance().loadWithUrl(this.mContext, url);
            // Opening feedback clears the reminder dot once. It also stores the time stamp of
            // every button whose key is "feedback", ignoring case.
            if (GameModel.getInstance().isShowRemind) {
                GameModel.getInstance().isShowRemind = false;
                this.mRemindIcon.setVisibility(View.GONE);
                for (GBButtonModel buttonModel : GameModel.getInstance().platformModel.buttonslist) {
                    if (buttonModel.key.compareToIgnoreCase("feedback") == 0)
                        GBSharedPreferences.saveFeedbackTimeStamp(this.mContext, buttonModel.time);
                }
            }
        } else if (id == R.id.gb_userinfo_logout) {
            // The wait dialog opened here is closed inside the logout callback.
            GBDialogLoading.showWaitDialog(this.mContext,500L);
            GBUserInfoView.this.logout(new GBSDKListener(){
                @Override
                public void logout(boolean isSuccess) {
                    super.logout(isSuccess);
                    // Whatever isSuccess reports, the panel is removed and the caller is told
                    // logout(true).
                    removeUserInfoView();
                    GBDialogLoading.closeDialog();
                    // pop user info view and return to login view
                    if (mListener != null)
                        mListener.logout(true);
                }
            });
        } else if (id == R.id.gb_manager_login_btn) {
            this.managerLogin();
        } else if (id == R.id.gb_user_bind) {
            // The panel is removed when the bind flow reports any message value.
            GBLoginManager.getInstance().callBind(new GBSDKListener() {
                @Override
                public void message(boolean value) {
                    super.message(value);
                    // 隐藏用户中心界面
                    removeUserInfoView();
                }
            });
        }
    }

    public void removeUserInfoView() {
        // The flag is cleared at once, while the view removal may be posted to the UI thread.
        GBLoginManager.getInstance().mIsInUserInfo = false;

        this.mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The panel is found by id rather than through a stored reference, so a call after
                // it is gone finds nothing and does nothing.
                View findView = mContext.findViewById(R.id.gb_userinfo_id);
                if (findView != null) {
                    ViewGroup userAccountLayout = (ViewGroup) findView.getParent();
                    userAccountLayout.removeView(findView);
                }
            }
        });
    }
}
