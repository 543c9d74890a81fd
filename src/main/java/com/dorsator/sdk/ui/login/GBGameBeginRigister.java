/*
 * Shows an account form over the host Activity, checks the typed name and password, and sends
 * either a register request or a guest-bind request, chosen by the flag given to initGBRegister.
 * initGBRegister must run first: it stores the Activity and listener, then loadUI inflates the
 * layout, wires the clicks and the keyboard Done action, and installs a layout listener that
 * scrolls the form above the soft keyboard. Clicks and Done both lead to userRegister or userBind,
 * which validate with checkEditText and show a wait dialog. On a successful response they store
 * the credentials and remove the overlay on the UI thread.
 */
package com.dorsator.sdk.ui.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorsator.sdk.GBSDKListener;
import com.dorsator.sdk.R;
import com.dorsator.sdk.http.request.login.GBHttpGuestBindRequest;
import com.dorsator.sdk.http.request.login.GBHttpRegisterRequest;
import com.dorsator.sdk.model.GBSDKUserModel;
import com.dorsator.sdk.model.GameModel;
import com.dorsator.sdk.ui.webview.WebViewManager;
import com.dorsator.sdk.util.GBOnMultiClickListener;
import com.dorsator.sdk.util.GBSharedPreferences;
import com.dorsator.sdk.util.alert.GBToast;
import com.dorsator.sdk.util.dialogloading.GBDialogLoading;
import com.dorsator.sdk.util.keyboard.GBKeyBoardHandle;
import com.dorsator.sdk.util.synlistener.GBFuncSynManager;

import java.util.HashMap;

public class GBGameBeginRigister extends GBOnMultiClickListener {
    private EditText mNameText;
    private EditText mPsdText;
    private View mContianView;
    private ViewGroup mCurrentParentView;
    private Button mRigsterBtn;
    private ImageButton mPrivacyBtn;
    /**
     * Set to true by initGBRegister and flipped by the check box; checkEditText refuses to go on
     * while it is false.
     */
    private boolean mIsAgreePrivacy;
    private GBSDKListener mListener;
    private Activity mContext;
    /**
     * When true the form binds the current guest account instead of registering a new one.
     */
    private boolean mIsAccountUpdate;
    /**
     * Running scroll offset applied to the root; reset to 0 whenever the keyboard is judged
     * hidden.
     */
    private int scrollToPosition = 0;
    /**
     * Kept so removeView can unregister the same listener instance that autoScrollView added.
     */
    private ViewTreeObserver.OnGlobalLayoutListener mLayoutListener;

    /**
     * Treats a gap above 150 px between the root view height and the bottom of the visible frame
     * as an open keyboard. For example, with height 2000 and visible bottom 1200 (gap 800), a
     * button whose bottom sits at 1300 gives y = 100, so the offset grows by 110. If the button's
     * bottom is at 1100, y is -100 and the offset shrinks by 90.
     */
    private void autoScrollView(final View root, final View scrollToView) {
        root.getViewTreeObserver().addOnGlobalLayoutListener(mLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                root.getWindowVisibleDisplayFrame(r);
                int heightDiff = root.getRootView().getHeight() - r.bottom;
                if (heightDiff > 150) {
                    int[] location = new int[2];
                    scrollToView.getLocationInWindow(location);
                    int y = (location[1] + scrollToView.getHeight()) - r.bottom;

                    // Scroll by the covered part of the view plus a small margin
                    scrollToPosition += y + 10;
                } else {
                    // If the keyboard is hidden, scroll back to 0
                    scrollToPosition = 0;
                }
                root.scrollTo(0, scrollToPosition);
            }
        });
    }

    /**
     * Checks in a fixed order and toasts only the first failure: privacy agreement, then empty
     * name, then name length, then empty password, then password length. Lengths 3 to 20 for the
     * name and 6 to 20 for the password pass; a 2-character name fails the second name check.
     * Returns true only when every check passes.
     */
    private boolean checkEditText() {
        if (!mIsAgreePrivacy) {
            String msg = mContext.getString(R.string.gb_login_gamebegin_privacy_policy_check_text);
            GBToast.showToast(mContext, msg);
        } else if (mNameText.getText() == null || mNameText.getText().length() == 0) {
            String msg = mContext.getString(R.string.gb_login_name_no_empty);
            GBToast.showToast(mContext, msg);
        } else if (mNameText.getText().length() < 3 || mNameText.getText().length() > 20) {
            String msg = mContext.getString(R.string.gb_login_name_wrong_length);
            GBToast.showToast(mContext, msg);
        } else if (mPsdText.getText() == null || mPsdText.getText().length() == 0) {
            String msg = mContext.getString(R.string.gb_login_psd_no_empty);
            GBToast.showToast(mContext, msg);
        } else if (mPsdText.getText().length() < 6 || mPsdText.getText().length() > 20) {
            String msg = mContext.getString(R.string.gb_login_login_wrong_psd);
            GBToast.showToast(mContext, msg);
        } else {
            return true;
        }
        return false;
    }

    private void editorAction() {
        mPsdText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard Done action on the password field submits the form exactly like the
                // main button. Returning false leaves the editor's default handling of the action
                // in place.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    if (mIsAccountUpdate) {
                        userBind();
                    } else {
                        userRegister();
                    }
                }
                return false;
            }
        });
    }

    /**
     * Opens the given URL in an external app through an ACTION_VIEW intent started from the stored
     * Activity.
     */
    private void goBrowser(String url) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        Uri content_url = Uri.parse(url);
        intent.setData(content_url);
        mContext.startActivity(intent);
    }

    /**
     * Unregisters the keyboard layout listener and detaches the inflated form from the parent
     * recorded in loadUI.
     */
    private void removeView() {
        mContianView.getViewTreeObserver().removeOnGlobalLayoutListener(mLayoutListener);
        mCurrentParentView.removeView(mContianView);
    }

    /**
     * Stores the typed name and password under the keys "_name" and "_psd", and passes those key
     * names along so GBSharedPreferences can read them from the map.
     */
    private void safeUserNamePsd() {
        HashMap<String, String> parameters = new HashMap<>();
        parameters.put("_name", mNameText.getText().toString());
        parameters.put("_psd", mPsdText.getText().toString());
        GBSharedPreferences.safeNamePsd(mContext, parameters, "_name", "_psd");
    }

    /**
     * Sends the typed account and password together with the current guest's userName from
     * GameModel. Nothing is sent unless checkEditText passes.
     */
    private void userBind() {
        if (checkEditText()) {
            HashMap<String, String> parameters = new HashMap<String, String>();
            parameters.put("account", mNameText.getText().toString());
            parameters.put("password", mPsdText.getText().toString());
            parameters.put("userName", GameModel.getInstance().userModel.userName);

            GBHttpGuestBindRequest request = new GBHttpGuestBindRequest();
            request.request(mContext, parameters, new GBSDKListener() {

                @Override
                public void login(boolean isSuccess, String messsage, GBSDKUserModel userModel) {
                    super.login(isSuccess, messsage, userModel);
                    // The typed password is copied into the returned model so it is kept with the
                    // user that gets saved below.
                    if (userModel != null) {
                        userModel.psd = mPsdText.getText().toString();
                    }

                    // Dialog, toast and view changes are posted to the Activity's UI thread; the
                    // model and persistence updates below run directly in the callback.
                    mContext.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            GBDialogLoading.closeDialog();

                            if (!isSuccess) {
                                GBToast.showToast(mContext, messsage);
                            } else {
                                // Put account and password into the safe
                                safeUserNamePsd();
                                removeView();
                            }
                        }
                    });

                    // On success the bound user replaces the global user model and is saved. A
                    // save exception is only printed, and the listener is still told through
                    // message(true).
                    if (isSuccess) {
                        GameModel.getInstance().userModel = userModel;
                        try {
                            GBSharedPreferences.saveUser(mContext, userModel);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (mListener != null) {
                            mListener.message(true);
                        }
                    }

                }
            });

            // The wait dialog is shown right after the request is started; each response path
            // closes it on the UI thread.
            GBDialogLoading.showWaitDialog(mContext, 500);
        }
    }

    /**
     * Registers a new account with the typed name and password once checkEditText passes.
     */
    private void userRegister() {
        if (checkEditText()) {
            HashMap<String, String> parameters = new HashMap<String, String>();
            parameters.put("userName", mNameText.getText().toString());
            parameters.put("password", mPsdText.getText().toString());

            GBHttpRegisterRequest registerRequest = new GBHttpRegisterRequest();
            registerRequest.request(mContext, parameters, new GBSDKListener() {

                @Override
                public void login(boolean isSuccess, String messsage, GBSDKUserModel model) {
                    super.login(isSuccess, messsage, model);
                    if (model != null) {
                        model.psd = mPsdText.getText().toString();
                    }

                    // Unlike userBind, the outer listener hears about success and failure alike,
                    // through login with a final false argument.
                    if (mListener != null) {
                        mListener.login(isSuccess, messsage, model, false);
                    }

                    mContext.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            GBDialogLoading.closeDialog();

                            if (!isSuccess) {
                                GBToast.showToast(mContext, messsage);
                            } else {
                                // Put account and password into the safe
                                safeUserNamePsd();
                                removeView();
                                // After a successful registration, the view held by
                                // GBFuncSynManager is removed as well as this form.
                                GBFuncSynManager.getInstance().removeView();
                            }
                        }
                    });
                }
            });

            GBDialogLoading.showWaitDialog(mContext, 500);
        }
    }

    /**
     * The context is cast to Activity, so a non-Activity context throws ClassCastException here.
     * Privacy agreement starts as accepted.
     */
    public void initGBRegister(Context context, GBSDKListener listener, boolean isAccountUpdate) {
        mContext = (Activity) context;
        mListener = listener;
        mIsAgreePrivacy = true;
        mIsAccountUpdate = isAccountUpdate;
        loadUI();
    }

    protected void loadUI() {
        // Inflated with no parent and added over the whole Activity content; the parent it gets is
        // captured afterwards so removeView can detach it.
        mContianView = LayoutInflater.from(mContext).inflate(R.layout.gb_login_gamebegin_register, null);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mContext.addContentView(mContianView, params);
        mCurrentParentView = (ViewGroup) mContianView.getParent();


        mNameText = mContext.findViewById(R.id.gb_register_username);
        if (GameModel.getInstance().configModel.copyrightIssue == 1) {
            String hint = mContext.getString(R.string.gb_login_hint_login_name).replace("GameBegin", GameModel.getInstance().configModel.publisher);
            mNameText.setHint(hint);
        }

        mPsdText = mContext.findViewById(R.id.gb_register_psd);
        mPrivacyBtn = mContext.findViewById(R.id.gb_register_check_box);
        mPrivacyBtn.setOnClickListener(this);
        ImageButton closeBtn = mContext.findViewById(R.id.gb_register_close);
        // Without isCanCloseLoginView the close button is hidden and gets no click listener.
        if (GameModel.getInstance().isCanCloseLoginView) {
            closeBtn.setOnClickListener(this);
        } else {
            closeBtn.setVisibility(View.GONE);
        }

        mContext.findViewById(R.id.gb_register_back).setOnClickListener(this);
        mContext.findViewById(R.id.gb_register_policy_btn).setOnClickListener(this);

        Button registerBtn = mContext.findViewById(R.id.gb_register_btn);
        registerBtn.setOnClickListener(this);
        mRigsterBtn = mContext.findViewById(R.id.gb_register_btn);
        LinearLayout parentLayout = mContext.findViewById(R.id.gb_login_gamebegin_register);
        // Keeps the register button visible above the keyboard by scrolling the form's root
        // layout.
        autoScrollView(parentLayout, mRigsterBtn);
        editorAction();

        GBKeyBoardHandle.initKeyboardEvent(mContext, mContianView);


        // In bind mode the same button is relabelled, and the click handler routes it to userBind.
        if (mIsAccountUpdate) {
            registerBtn.setText(mContext.getString(R.string.gb_gamebegin_user_bind));
        }
    }

    @Override
    public void onMultiClick(View v) {
        // The keyboard is hidden before any action, so scrolling and dialogs start from a closed
        // keyboard.
        GBKeyBoardHandle.hidenKeyboard(mContext);
        int id = v.getId();

        // Close removes this form and the GBFuncSynManager view; back removes only this form.
        if (id == R.id.gb_register_close) {
            removeView();
            GBFuncSynManager.getInstance().removeView();
        } else if (id == R.id.gb_register_back) {
            removeView();
        } else if (id == R.id.gb_register_btn) {
            if (mIsAccountUpdate) {
                userBind();
            } else {
                userRegister();
            }
        } else if (id == R.id.gb_register_check_box) {
            // INVISIBLE, not GONE, hides the tick while keeping its space in the layout.
            mIsAgreePrivacy = !mIsAgreePrivacy;
            if (mIsAgreePrivacy) {
                mContext.findViewById(R.id.gb_register_check_box_yes).setVisibility(View.VISIBLE);
            } else {
                mContext.findViewById(R.id.gb_register_check_box_yes).setVisibility(View.INVISIBLE);
            }
        } else if (id == R.id.gb_register_policy_btn) {
            // The privacy page is shown in the SDK's web view rather than an external browser.
            String url = "http://privacy.example/about-sdkGamePrivacy-lang-en.html";
            WebViewManager.getInstance().loadWithUrl(mContext, url);
        }
    }
}
