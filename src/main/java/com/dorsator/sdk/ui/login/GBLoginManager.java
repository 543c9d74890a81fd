/*
 * Drives the SDK's sign-in flow from one shared instance. A login first looks for a saved user: if
 * one exists its token is checked with the server, otherwise a full-screen picker of login methods
 * is built from the configured type list. Every route reports back through one inner listener,
 * whether it is a provider, the guest request, the form screens or the token check. That listener
 * saves the user, marks the game as logged in, requests URL config, shows a welcome banner and
 * tips, then notifies the game's listener. When GameModel's isAccountBind flag is set, the same
 * picker serves as an account-binding screen: clicks go to a bind listener and the guest option is
 * hidden. Most public entry points overwrite mContext with the activity passed in, so UI work
 * targets the latest caller.
 */
package com.dorsator.sdk.ui.login;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorsator.sdk.GBSDKListener;
import com.dorsator.sdk.R;
import com.dorsator.sdk.http.request.GBHttpUrlConfigRequest;
import com.dorsator.sdk.http.request.login.GBHttpGuestRequest;
import com.dorsator.sdk.http.request.login.GBHttpLogoutRequest;
import com.dorsator.sdk.http.request.login.GBHttpVerifyTokenRequest;
import com.dorsator.sdk.model.GBSDKUserModel;
import com.dorsator.sdk.model.GameModel;
import com.dorsator.sdk.thirdparty.facebook.GBFacebook;
import com.dorsator.sdk.thirdparty.googleplay.GBGooglePlay;
import com.dorsator.sdk.thirdparty.line.GBLine;
import com.dorsator.sdk.thirdparty.twitter.GBTwitter;
import com.dorsator.sdk.tracker.GBTrackerManager;
import com.dorsator.sdk.ui.floating.GBFloatManager;
import com.dorsator.sdk.ui.userinfo.GBUserInfoView;
import com.dorsator.sdk.ui.webview.WebViewManager;
import com.dorsator.sdk.ui.webview.WebViewTipsManager;
import com.dorsator.sdk.util.GBOnMultiClickListener;
import com.dorsator.sdk.util.GBSharedPreferences;
import com.dorsator.sdk.util.alert.GBDialog;
import com.dorsator.sdk.util.alert.GBToast;
import com.dorsator.sdk.util.dialogloading.GBDialogLoading;
import com.dorsator.sdk.util.log.GBLog;
import com.dorsator.sdk.util.synlistener.GBFuncSynManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

/**
 * Serves as the click listener for every button on the picker; clicks arrive in onMultiClick and
 * are routed by the clicked view's tag.
 */
public class GBLoginManager extends GBOnMultiClickListener {
    private Activity mContext;
    /**
     * Set when login starts and cleared only at the end of the inner listener; a failed token
     * check leaves it set while the picker is shown, so the flow stays open until a method reports
     * back.
     */
    private boolean mIsInLogining;
    public boolean mIsInUserInfo;
    private GBSDKListener mGBInnerListener;
    /**
     * The game's login listener; the inner listener drops it after a success but keeps it after a
     * failure, so retries on the open picker report to it.
     */
    private GBSDKListener mGBSDKListener;
    /**
     * Built by bindUserInnerListener and chosen by clickLogin instead of the inner login listener
     * while isAccountBind is true.
     */
    private GBSDKListener mInnerBindUserListener;
    private static GBLoginManager mInstance;
    /**
     * Stops a second banner from being inflated until removeBanner resets it.
     */
    private boolean isShowBannber;
    /**
     * Root of the picker, or null when no picker is on screen; removeLoginView relies on the null
     * to skip removal.
     */
    private View mContianView;

    public GBSDKListener logoutOrCookieExpireListener;
    public GBSDKListener innerLogoutOrCookieExpireListener;
    private GBUserInfoView mUserInfoView;

    private ArrayList<TextView> mTitleList;
    private ArrayList<ImageButton> mButtonList;

    /**
     * Double-checked creation: the unsynchronized test skips the lock once the instance exists,
     * and the second test stops two racing threads from each creating one.
     */
    public static GBLoginManager getInstance() {
        if(mInstance == null) {
            synchronized (GBLoginManager.class) {
                if(mInstance == null) {
                    mInstance = new GBLoginManager();
                }
            }
        }
        return mInstance;
    }

    /**
     * Registered with GBFuncSynManager only while the picker is on screen: initLoginUI registers
     * it and removeLoginView unregisters it.
     */
    private GBFuncSynManager.GBFuncSynListener funcSynListener = new GBFuncSynManager.GBFuncSynListener() {
        @Override
        public void removeView() {
            removeLoginView();
            // A form's close button, not its login, closed the screens: the game hears the failure.
            if(mIsInLogining) {
                mGBInnerListener.login(false, "", null, false);
            }
        }
    };

    public void login(Context context, boolean canCloseLoginView, GBSDKListener gbsdkListener) {
        // The flag is cleared only at the end of the inner login callback (a closed login screen
        // ends there too), so any call made before then returns at once and its listener is dropped.
        if(mIsInLogining) {
            return;
        }
        // The flag is raised before the config check, so a repeat call is blocked even while the
        // login is waiting on config.
        mIsInLogining = true;
        this.mContext = (Activity) context;
        this.mGBSDKListener = gbsdkListener;
        GameModel.getInstance().isCanCloseLoginView = canCloseLoginView;

        // Without loaded config no UI is shown; the request is only recorded in isClickLogin, and
        // mIsInLogining stays true.
        if(!GameModel.getInstance().configModel.isConfigSuccess) {
            GameModel.getInstance().isClickLogin = true;
            return;
        }

        initLogin();
    }


    /**
     * Opens the tips page on every call, unlike showTips, which first checks the stored timestamp.
     */
    public void bulletin(Context context) {
        this.mContext = (Activity) context;
        String tipsurl = GameModel.getInstance().configModel.tipsUrl;
        WebViewTipsManager webViewTipsManager = new WebViewTipsManager();
        webViewTipsManager.loadWithUrl(mContext, tipsurl);
    }

    public void feedback(Context context) {
        this.mContext = (Activity) context;
        String url = GameModel.getInstance().getUrlString("feedback");
        WebViewManager.getInstance().loadWithUrl((Activity) context, url);
    }
    /**
     * Uses the wrapped logout listener, which stays null until setLogoutOrCookieExpireListener has
     * been called.
     */
    public void userInfo(Context context)
    {
        userInfo(context,innerLogoutOrCookieExpireListener);
    }

    public void userInfo(Context context,GBSDKListener gbsdkListener) {
        userInfo(context,null,gbsdkListener);
    }
    public void userInfo(Context context,View userBannerView) {
        userInfo(context,userBannerView,innerLogoutOrCookieExpireListener);
    }
    public void userInfo(Context context,View userBannerView,GBSDKListener gbsdkListener) {

        // While mIsInUserInfo is true, further calls do nothing.
        if(mIsInUserInfo)
            return;

        this.mContext = (Activity) context;
        mIsInUserInfo = true;
        mUserInfoView = new GBUserInfoView((Activity) context,userBannerView,gbsdkListener);
    }


    public void removeUserInfoView()
    {
        if(mUserInfoView!=null) {
            mUserInfoView.removeUserInfoView();
        }
    }

    public void personal(Context context) {
        this.mContext = (Activity) context;
        String url = GameModel.getInstance().getUrlString("user");
        WebViewManager.getInstance().loadWithUrl((Activity) context, url);
    }

    /**
     * Sends the logout request with the current uid and token, then ends the provider session and
     * clears local state.
     */
    public void logout(Context context,GBSDKListener gbsdkListener) {
        this.mContext = (Activity) context;
        HashMap<String,String> param = new HashMap<>();
        param.put("uid", GameModel.getInstance().userModel.uid);
        param.put("token", GameModel.getInstance().userModel.token);
        new GBHttpLogoutRequest().request(context, param, gbsdkListener);

        // The stored login type is compared without case; types with no matching branch, such as
        // Guest, skip the provider sign-out.
        String type = GameModel.getInstance().userModel.logintype;
        if(type.equalsIgnoreCase("Facebook")) {
            GBFacebook.getInstance().facebookLogout();
        }else if(type.equalsIgnoreCase("Line")) {
            GBLine.getInstance().lineLogout();
        }else if(type.equalsIgnoreCase("GooglePlay")) {
            GBGooglePlay.getInstance().googleplayLogout();
        }else if(type.equalsIgnoreCase("Twitter")) {
            GBTwitter.getInstance().twitterLogout();
        }


        // Local state is cleared right away, without waiting for the logout request's result.
        GameModel.getInstance().isLogined = false;
        GBSharedPreferences.clearCookies(mContext);
    }
    public void logout(Context context) {
        logout(context,innerLogoutOrCookieExpireListener);
    }

    /**
     * Stores the game's listener and builds a wrapper that hides the floating menu before
     * forwarding to it.
     */
    public void setLogoutOrCookieExpireListener(GBSDKListener logoutOrCookieExpireListener)
    {
        this.logoutOrCookieExpireListener =logoutOrCookieExpireListener;
        this.innerLogoutOrCookieExpireListener = new GBSDKListener() {
            @Override
            public void logout(boolean isSuccess) {
                super.logout(isSuccess);
                GBFloatManager.getInstance().insideHide();
                // The game is always told true, whatever isSuccess the wrapper received.
                if(GBLoginManager.this.logoutOrCookieExpireListener!=null)
                    GBLoginManager.this.logoutOrCookieExpireListener.logout(true);
            }
        };
    }

    @Override
    public void onMultiClick(View v) {
        clickLogin(v);
    }

    /**
     * Puts the picker into bind mode and wraps the caller's listener so a successful bind also
     * shows a toast.
     */
    public void callBind(GBSDKListener gbsdkListener) {
        GameModel.getInstance().isAccountBind =true;
        bindUser(new GBSDKListener(){
            @Override
            public void message(boolean isSuccess) {
                super.message(isSuccess);
                if(isSuccess){
                    showBindSuccess();
                }
                if(gbsdkListener!=null)
                    gbsdkListener.message(isSuccess);
            }
        });
    }
    public void callBind(Activity context,GBSDKListener gbsdkListener) {
        this.mContext =context;
        callBind(gbsdkListener);
    }

    //绑定用户
    public void bindUser(GBSDKListener gbsdkListener) {
        // The bind listener is rebuilt on each call so that it forwards to the listener just
        // stored.
        mBindUserListener = gbsdkListener;
        bindUserInnerListener();
        initLoginUI();
    }

    private GBSDKListener mBindUserListener;

    /**
     * On any bind result: removes the picker, forwards the result, then clears isAccountBind.
     */
    private void bindUserInnerListener()
    {
        mInnerBindUserListener = new GBSDKListener(){
            @Override
            public void message(boolean isSuccess) {
                super.message(isSuccess);
                removeLoginView();
                if(mBindUserListener!=null)
                    mBindUserListener.message(isSuccess);

                GameModel.getInstance().isAccountBind = false;
            }
        };
    }

    /**
     * The inner listener must exist before verifyToken, which hands it to the token request.
     */
    public void initLogin() {
        innerLister();
        verifyToken();
    }

    /**
     * With no saved uid the picker is shown at once; otherwise the stored uid and token go to the
     * server and the result arrives in the inner listener with isVerifyToken set.
     */
    private void verifyToken() {
        GBSDKUserModel userModel = GBSharedPreferences.getUser(mContext);
        // GameModel's user is replaced by the saved one, possibly null, before the check; a
        // successful verification later reads it back from here.
        GameModel.getInstance().userModel = userModel;

        if(userModel == null || userModel.uid == null || userModel.uid.length() <= 0) {
            initLoginUI();
        }else{
            GameModel.getInstance().userModel = userModel;
            HashMap<String,String> param = new HashMap<>();
            param.put("uid", userModel.uid);
            param.put("token", userModel.token);
            new GBHttpVerifyTokenRequest().request(param, mGBInnerListener);
            // The wait dialog is closed by closeDialog at the top of the inner listener.
            GBDialogLoading.showWaitDialog(mContext,500);
        }
    }

    /**
     * Tags are set by initLoginUI; unused slots and unrecognised types carry no tag, so their
     * clicks return here.
     */
    private void clickLogin(View v) {
        String loginType = (String) v.getTag();
        if(loginType == null) {
            return;
        }
        GBLog.i(TAG, loginType);
        GBSDKListener listener = mGBInnerListener;

        // In bind mode every provider reports to the bind listener rather than the login listener.
        if(GameModel.getInstance().isAccountBind){
            listener = mInnerBindUserListener;
        }
        switch (loginType){
            case "Facebook":
                GBFacebook.getInstance().facebookLogin(mContext, listener);
                break;
            case "Twitter":
                GBTwitter.getInstance().twitterLogin(mContext, listener);
                break;
            case "Line":
                GBLine.getInstance().lineLogin(mContext, listener);
                break;
            // In bind mode the register form is opened with the bind listener; otherwise the login
            // form reports to the inner login listener.
            case "GameBegin":
                if(GameModel.getInstance().isAccountBind){
                    new GBGameBeginRigister().initGBRegister(mContext, mInnerBindUserListener, true);
                } else {
                    new GBGameBeginLogin().initGBLogin(mContext, mGBInnerListener);
                }
                break;
            case "GooglePlay":
                GBGooglePlay.getInstance().googleplayLogin(mContext, listener);
                break;
            // Guest always reports to the login listener; in bind mode initLoginUI removes the
            // guest entry, so this button is not offered there.
            case "Guest":
                GBDialogLoading.showWaitDialog(mContext);
                new GBHttpGuestRequest().request(mContext, mGBInnerListener);
                break;
            // In bind mode listener is the bind listener, so the check below sends no login
            // failure.
            case "Close":
                removeLoginView();
                // A closed login screen ends the login: the game hears that it failed.
                if(mIsInLogining && listener == mGBInnerListener) {
                    mGBInnerListener.login(false, "", null, false);
                }
                break;
            default:
                GBLog.i(TAG, "未知选项" + loginType);
                break;
        }
    }

    /**
     * Builds the listener that every login route reports to; it always closes the wait dialog
     * first, and its later steps depend on whether the result came from a token check.
     */
    private void innerLister() {
        mGBInnerListener = new GBSDKListener() {
            @Override
            public void login(boolean isSuccess, String account, GBSDKUserModel userModel,boolean isVerifyToken) {
                super.login(isSuccess, account, userModel,isVerifyToken);

                GBDialogLoading.closeDialog();
                if(isVerifyToken) {
                    // A failed token check shows the picker and returns before the flag is cleared
                    // and before the game hears anything, so the login continues on the picker.
                    if(!isSuccess){
                        mContext.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                initLoginUI();
                            }
                        });
                        return;
                    }
                    else{
                        // The token route passes no usable model here, so the one verifyToken
                        // placed in GameModel is used.
                        userModel = GameModel.getInstance().userModel;
                        bindAlert(userModel,true);
                    }
                } else {
                    // A successful direct login removes the picker and stores and saves the new
                    // user; a failure leaves the picker open for another try.
                    if(isSuccess) {
                        removeLoginView();
                        GameModel.getInstance().userModel = userModel;

                        // A failed save is only printed; the login still succeeds.
                        try {
                            GBSharedPreferences.saveUser(mContext, userModel);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        bindAlert(userModel,false);
                    }
                }

                if(isSuccess) {
                    GameModel.getInstance().isLogined = true;

                    GBHttpUrlConfigRequest httpUrlConfigRequest = new GBHttpUrlConfigRequest();
                    HashMap<String,String> param = new HashMap<>();
                    // Without a user model the config request is still sent, only without a uid,
                    // and the tracker is not told.
                    if(userModel!=null)
                    {
                        param.put("uid", userModel.uid);
                        GBTrackerManager.getInstance().logined(userModel.uid);
                    }
                    httpUrlConfigRequest.request(mContext, param);

                    // The banner and tips touch views, so they are posted to the UI thread.
                    mContext.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadBanner();
                            showTips();
                        }
                    });
                }else {
                    GameModel.getInstance().isLogined = false;
                }

                if(mGBSDKListener != null) {
                    // The parameter userModel is reassigned above, so a final copy is needed for
                    // the anonymous class.
                    final GBSDKUserModel finalUserModel = userModel;
                    mContext.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mGBSDKListener.login(isSuccess, account, finalUserModel);
                            if(isSuccess) {
                                mGBSDKListener = null;
                            }
                        }
                    });
                }
                // Cleared last, after the game's callback has been posted, so a new login call is
                // accepted from here on.
                mIsInLogining = false;
            }
        };
    }

    /**
     * Waits 1000 ms on the calling thread's looper; the page opens only when isNewTipsTimeStamp
     * reports the URL as new, and the timestamp is saved so it is not shown again on that check.
     */
    private void showTips() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                String tipsurl = GameModel.getInstance().configModel.tipsUrl;
                if(tipsurl != null) {
                    if(GBSharedPreferences.isNewTipsTimeStamp(mContext, tipsurl)) {
                        WebViewTipsManager webViewTipsManager = new WebViewTipsManager();
                        webViewTipsManager.loadWithUrl(mContext, tipsurl);
                        GBSharedPreferences.saveTipsTimeStamp(mContext, tipsurl);
                    }
                }
            }
        }, 1000);
    }

    /**
     * Adds the welcome banner on top of the activity content; e.g. user name "Amy" gives "Amy "
     * followed by the success string.
     */
    private void loadBanner() {
        if(!isShowBannber){
            isShowBannber = true;
            String userStr =GameModel.getInstance().userModel.userName;

            ViewGroup parent = mContext.findViewById(android.R.id.content);
            LayoutInflater.from(mContext).inflate(R.layout.gb_user_logined_banner, parent, true);
            TextView bannerText = mContext.findViewById(R.id.gb_login_success_banner_text);
            bannerText.setText(userStr + " " + mContext.getString(R.string.gb_login_success));

            LinearLayout layout = mContext.findViewById(R.id.gb_login_success_banner_linearlayout);
            Animation animation = AnimationUtils.loadAnimation(mContext.getApplicationContext(), R.anim.gb_login_banner_anim);
            layout.startAnimation(animation);

            // Removes the banner after 3 * 1000 ms, that is three seconds.
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    removeBanner();
                }
            }, 3 * 1000);
        }
    }

    /**
     * Resets the guard first, so a later login can show a banner even if the view was already
     * gone.
     */
    private void removeBanner() {
        isShowBannber = false;

        View layout = mContext.findViewById(R.id.gb_login_success_banner_linearlayout);
        if(layout != null) {
            ViewGroup parent = (ViewGroup) layout.getParent();
            parent.removeView(layout);
        }
    }

    /**
     * Inflates the picker full screen and wires the close button and all seven slot buttons to
     * this listener.
     */
    private void initUI() {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        mContianView = inflater.inflate(R.layout.gb_login_main, null);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

        mContext.addContentView(mContianView, params);

        ImageButton closeBtn = mContext.findViewById(R.id.gb_login_close);
        // The close button is shown only when the caller allowed closing or in bind mode;
        // otherwise the user must pick a method.
        if(GameModel.getInstance().isCanCloseLoginView||GameModel.getInstance().isAccountBind) {
            closeBtn.setOnClickListener(this);
        } else {
            closeBtn.setVisibility(View.GONE);
        }

        mContext.findViewById(R.id.gb_login_id1_btn).setOnClickListener(this);
        mContext.findViewById(R.id.gb_login_id2_btn).setOnClickListener(this);
        mContext.findViewById(R.id.gb_login_id3_btn).setOnClickListener(this);
        mContext.findViewById(R.id.gb_login_id4_btn).setOnClickListener(this);
        mContext.findViewById(R.id.gb_login_id5_btn).setOnClickListener(this);
        mContext.findViewById(R.id.gb_login_id6_btn).setOnClickListener(this);
        mContext.findViewById(R.id.gb_login_id7_btn).setOnClickListener(this);
        // mButtonList holds seven buttons, but only the first four slots have a title view.
        mTitleList = new ArrayList<>();
        mButtonList = new ArrayList<>();
        mButtonList.add(mContext.findViewById(R.id.gb_login_id1_btn));
        mButtonList.add(mContext.findViewById(R.id.gb_login_id2_btn));
        mButtonList.add(mContext.findViewById(R.id.gb_login_id3_btn));
        mButtonList.add(mContext.findViewById(R.id.gb_login_id4_btn));

        mButtonList.add(mContext.findViewById(R.id.gb_login_id5_btn));
        mButtonList.add(mContext.findViewById(R.id.gb_login_id6_btn));
        mButtonList.add(mContext.findViewById(R.id.gb_login_id7_btn));



        mTitleList.add(mContext.findViewById(R.id.gb_login_id1_title));
        mTitleList.add(mContext.findViewById(R.id.gb_login_id2_title));
        mTitleList.add(mContext.findViewById(R.id.gb_login_id3_title));
        mTitleList.add(mContext.findViewById(R.id.gb_login_id4_title));

        // The test panel shows only in log or debug mode, its boxes reflecting the current flags.
        if(GameModel.getInstance().isLog || GameModel.getInstance().isDebug) {
            LinearLayout test = mContext.findViewById(R.id.gb_sdk_test);
            test.setVisibility(View.VISIBLE);

            CheckBox isDebug = mContext.findViewById(R.id.gb_sdk_isdebug);
            isDebug.setChecked(GameModel.getInstance().isDebug);

            CheckBox isLog = mContext.findViewById(R.id.gb_sdk_islog);
            isLog.setChecked(GameModel.getInstance().isLog);
        }
    }

    /**
     * Fills the slots in order from the configured login types, then hides every slot left over.
     */
    private void initLoginUI() {

        GBFuncSynManager.getInstance().registerDataSynListener(funcSynListener);

        initUI();

        // Works on a copy, so removing Guest for bind mode leaves the configured list unchanged.
        @SuppressWarnings("unchecked")
        ArrayList<String> loginTypeList = (ArrayList<String>) GameModel.getInstance().configModel.loginTypeList.clone();
        if(GameModel.getInstance().isAccountBind) {
            TextView tv = mContext.findViewById(R.id.gb_login_with_text);
            tv.setText(mContext.getString(R.string.gb_gamebegin_bind_type));

            // Walking backwards keeps removals from shifting entries not yet checked.
            for(int i = loginTypeList.size() - 1; i >= 0; i--){
                String loginType = loginTypeList.get(i);
                if(loginType.equalsIgnoreCase("Guest")){
                    loginTypeList.remove(loginType);
                }
            }
        }

        for(int i=0;i<loginTypeList.size();i++) {
            String loginType = loginTypeList.get(i);

            // Slot i takes type i, so the list must hold at most seven entries; an eighth would
            // index past mButtonList.
            ImageButton login = mButtonList.get(i);
            switch (loginType){
                case "Facebook":
                    login.setImageResource(R.drawable.gb_login_facebook);
                    login.setTag("Facebook");
                    break;
                case "Twitter":
                    login.setImageResource(R.drawable.gb_login_twitter);
                    login.setTag("Twitter");
                    break;
                case "Line":
                    login.setImageResource(R.drawable.gb_login_line);
                    login.setTag("Line");
                    break;
                case "GameBegin":
                    login.setImageResource(R.drawable.gb_login_gamebegin);
                    login.setTag("GameBegin");
                    break;
                case "GooglePlay":
                    login.setImageResource(R.drawable.gb_login_googleplay);
                    login.setTag("GooglePlay");
                    break;
                case "Guest":
                    login.setImageResource(R.drawable.gb_login_guest);
                    login.setTag("Guest");
                    break;
            }

            // Titles exist only for slots 0 to 3; Wechat and Guest get localized strings.
            if(i < 4){
                TextView tv = mTitleList.get(i);
                if(loginType.equalsIgnoreCase("Wechat")){
                    tv.setText(mContext.getString(R.string.gb_login_wx));
                }else if(loginType.equalsIgnoreCase("Guest")){
                    tv.setText(mContext.getString(R.string.gb_login_guest));
                }else if(loginType.equalsIgnoreCase("GameBegin")){
                    if(GameModel.getInstance().configModel.copyrightIssue == 1){
                        tv.setText(GameModel.getInstance().configModel.publisher);
                    } else {
                        tv.setText(loginType);
                    }
                }else {
                    tv.setText(loginType);
                }
            }
        }

        // Unused slots are hidden: in the titled first row the whole parent goes, in the second
        // row only the button. E.g. three types hide slot 3's parent and buttons 4 to 6, and the
        // separator below is hidden as well.
        for(int i = loginTypeList.size(); i < 7; i++) {
            ImageButton login = mButtonList.get(i);
            if(i < 4) {
                View parent = (View) login.getParent();
                parent.setVisibility(View.GONE);
            } else {
                login.setVisibility(View.GONE);
            }
        }

        // 一行没有显示，需要隐藏分割线
        if(loginTypeList.size() <= 4) {
            mContext.findViewById(R.id.gb_login_seperate_line).setVisibility(View.GONE);
        }

    }

    /**
     * Offers account binding only when isQLUser is true; after a direct login it always asks.
     */
    private void bindAlert(GBSDKUserModel userModel,boolean appStart) {
        if(userModel.isQLUser()) {
            if(appStart){
                // nextInt(5) yields 0 to 4, so at app start the prompt appears only on a 1, about
                // one launch in five.
                int num = new Random().nextInt(5);
                if(num != 1 ){
                    return;
                }
            }

            mContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    String msg = mContext.getString(R.string.gb_gamebegin_user_bind_alert);
                    String ok = mContext.getString(R.string.gb_privacy_ok);
                    String cancel = mContext.getString(R.string.gb_privacy_cancel);
                    GBDialog.dialogExit(mContext, "", msg, ok, cancel, new GBSDKListener(){
                        @Override
                        public void message(int message) {
                            super.message(message);
                            if(message == DialogInterface.BUTTON_POSITIVE){
                                // Called with no outer listener; a successful bind still shows the
                                // toast from callBind.
                                callBind(null);
                            }
                        }
                    });
                }
            });
        }
    }


    /**
     * Posted to the UI thread, so the view is removed and the listener unregistered only once the
     * UI thread runs it; callers continue before that.
     */
    private void removeLoginView() {
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(mContianView != null) {
                    ViewGroup parent = (ViewGroup) mContianView.getParent();
                    parent.removeView(mContianView);
                    mContianView = null;
                    GBFuncSynManager.getInstance().unRegisterDataSynListener(funcSynListener);
                }
                // The bind flag is cleared even when no picker was on screen.
                GameModel.getInstance().isAccountBind = false;
            }
        });

    }

    private static String TAG = "GBLoginManager";

    /**
     * Posted to the UI thread because bind results may arrive on another thread.
     */
    public void showBindSuccess() {
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GBToast.showToast(mContext, mContext.getString(R.string.gb_gamebegin_user_bind_success));
            }
        });
    }
}
