/*
 * Builds a full-screen username and password login panel on top of the host Activity, fills it
 * from stored credentials, and sends it to the login request. Every click goes through
 * onMultiClick. Close and back remove the panel. Login validates the fields, then calls userLogin.
 * Retrieve and register open further panels and register funcSynListener, so a later
 * GBFuncSynManager removeView broadcast also removes this panel. A global layout listener scrolls
 * the root so the login button stays above the soft keyboard. initGBLogin must run first, because
 * every other method relies on the Activity and views it sets up.
 */
package com.dorsator.sdk.ui.login;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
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
import com.dorsator.sdk.http.request.login.GBHttpLoginRequest;
import com.dorsator.sdk.model.GBSDKUserModel;
import com.dorsator.sdk.model.GameModel;
import com.dorsator.sdk.util.GBOnMultiClickListener;
import com.dorsator.sdk.util.GBSharedPreferences;
import com.dorsator.sdk.util.alert.GBToast;
import com.dorsator.sdk.util.dialogloading.GBDialogLoading;
import com.dorsator.sdk.util.keyboard.GBKeyBoardHandle;
import com.dorsator.sdk.util.synlistener.GBFuncSynManager;

import java.util.HashMap;

public class GBGameBeginLogin extends GBOnMultiClickListener implements ViewTreeObserver.OnGlobalLayoutListener {

    private Activity mContext;

    private EditText mNameText;
    private EditText mPsdText;
    private Button mLoginBtn;
    private Button mRetrieveBtn;
    private Button mRegisterBtn;
    private View mRoot;
    private View mScrollToView;

    /**
     * Root of the inflated panel; removeViews detaches it from mCurrentParentView.
     */
    private View mContianView;// 自己的view生成一个实例
    private GBSDKListener mListener;

    /**
     * Parent the Activity attached the panel to, captured right after addContentView so removal
     * targets the same container.
     */
    private ViewGroup mCurrentParentView;
    /**
     * Keys under which the username and password are stored; setNamePsd reads and safeUserNamePsd
     * writes with these same keys, so they must stay in step.
     */
    private String _nameKey = "_name";
    private String _psdKey = "_psd";

    /**
     * Registered only when a retrieve or register panel is opened from here, so a removeView
     * broadcast from that flow (close, or a successful login) also closes this panel; removeViews
     * unregisters it.
     */
    GBFuncSynManager.GBFuncSynListener funcSynListener = new GBFuncSynManager.GBFuncSynListener() {
        @Override
        public void removeView() {
            removeViews();
        }
    };

    public void initGBLogin(Context context, GBSDKListener listener) {
        // The cast requires an Activity, since addContentView and runOnUiThread are used later;
        // any other Context throws ClassCastException here.
        mContext = (Activity) context;
        mListener = listener;
        loadUI();
    }

    protected void loadUI() {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        // Inflated with no parent, so its sizing comes from addContentParams below.
        mContianView = inflater.inflate(R.layout.gb_login_gamebegin, null);
        LinearLayout.LayoutParams addContentParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        mContext.addContentView(mContianView, addContentParams);
        mCurrentParentView = (ViewGroup) mContianView.getParent();
        // Views are looked up through the Activity, which searches the whole window, including the
        // panel just added.
        mNameText = mContext.findViewById(R.id.gb_login_username);

        if (GameModel.getInstance().configModel.copyrightIssue == 1) {
            String usernameHint = mContext.getString(R.string.gb_login_hint_login_name).replace(
                    "GameBegin", GameModel.getInstance().configModel.publisher);
            mNameText.setHint(usernameHint);
        }

        mPsdText = mContext.findViewById(R.id.gb_login_psd);
        mLoginBtn = mContext.findViewById(R.id.gb_gamebegin_login_btn);
        mRetrieveBtn = mContext.findViewById(R.id.gb_gamebegin_retrieve_psd_btn);
        mRegisterBtn = mContext.findViewById(R.id.gb_gamebegin_register_btn);

        ImageButton closeBtn = mContext.findViewById(R.id.gb_gamebegin_close);
        // When the login view may not be closed, the close button is hidden, and only back remains
        // to leave this panel.
        if (GameModel.getInstance().isCanCloseLoginView) {
            closeBtn.setOnClickListener(this);
        } else {
            closeBtn.setVisibility(View.GONE);
        }

        mContext.findViewById(R.id.gb_gamebegin_back).setOnClickListener(this);
        mLoginBtn.setOnClickListener(this);
        mRetrieveBtn.setOnClickListener(this);
        mRegisterBtn.setOnClickListener(this);

        // Starts keyboard-aware scrolling with the whole panel as the scrolled root and the login
        // button as the view to keep visible.
        autoScrollView(mContianView, mLoginBtn);

        // 设置用户名和密码，如果有缓存的话
        setNamePsd();
        // Pressing Done on the password keyboard submits the same way as the login button.
        editorAction();
        GBKeyBoardHandle.initKeyboardEvent(mContext, mContianView);
    }


    @Override
    public void onMultiClick(View view) {
        // The keyboard is hidden before any action, so the layout listener resets the scroll.
        GBKeyBoardHandle.hidenKeyboard(mContext);
        int id = view.getId();
        // Close removes this panel and broadcasts removeView to the other registered panels; back
        // removes only this panel and broadcasts nothing.
        if (id == R.id.gb_gamebegin_close) {// 右上角的close，关闭页面，释放资源
            removeViews();
            GBFuncSynManager.getInstance().removeView();
        } else if (id == R.id.gb_gamebegin_back) {// 左上角的返回按钮，返回上界面
            removeViews();
        } else if (id == R.id.gb_gamebegin_login_btn) {// 登录
            login();
        } else if (id == R.id.gb_gamebegin_retrieve_psd_btn) {// 找回密码界面
            // The child panel is added on top of this one, and this panel stays in place
            // underneath.
            new GBGameBeginRetrievePsd().initRetrievePsd(mContext, mListener);
            GBFuncSynManager.getInstance().registerDataSynListener(funcSynListener);
        } else if (id == R.id.gb_gamebegin_register_btn) {// 注册界面
            new GBGameBeginRigister().initGBRegister(mContext, mListener, false);
            GBFuncSynManager.getInstance().registerDataSynListener(funcSynListener);
        }
    }


    /**
     * Stores the root and target for onGlobalLayout, then registers this object as the layout
     * listener.
     */
    private void autoScrollView(View root, View scrollToView) {
        this.mRoot = root;
        this.mScrollToView = scrollToView;
        root.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    private void removeGlobalLayoutListener() {
        mRoot.getViewTreeObserver().removeOnGlobalLayoutListener(this);
    }

    /**
     * Running vertical offset applied to mRoot; it is reset to 0 when the keyboard is judged
     * closed.
     */
    private int scrollToPosition = 0;

    @Override
    public void onGlobalLayout() {
        Rect r = new Rect();
        mRoot.getWindowVisibleDisplayFrame(r);

        int screenHeight = mRoot.getRootView().getHeight();
        // Space between the bottom of the visible frame and the root view's height, read as the
        // keyboard when over 150 px. Example: root height 1920, r.bottom 1100 gives 820. If the
        // button's bottom in the window is 1300, scrollHeight is 200, so the offset grows by 210.
        int heightDifference = screenHeight - r.bottom;

        if (heightDifference > 150) {
            int[] location = new int[2];
            mScrollToView.getLocationInWindow(location);
            int scrollHeight = (location[1] + mScrollToView.getHeight()) - r.bottom;
            // Adds to the current offset, since getLocationInWindow already reflects any earlier
            // scroll.
            scrollToPosition += scrollHeight + 10;
        } else {
            scrollToPosition = 0;
        }
        mRoot.scrollTo(0, scrollToPosition);
    }

    /**
     * Requires a name of 3 to 20 characters and a password of 6 to 20. The first failing check
     * shows its own toast and returns false, so only one message appears. For example, the name
     * "ab" gives the wrong-length toast, and the password is never checked.
     */
    private boolean checkEditText() {
        if (mNameText.getText() == null || mNameText.getText().length() == 0) {
            String nameEmpty = mContext.getString(R.string.gb_login_name_no_empty);
            GBToast.showToast(mContext, nameEmpty);
            return false;
        } else if (mNameText.getText().length() < 3 || mNameText.getText().length() > 20) {
            String nameWrong = mContext.getString(R.string.gb_login_name_wrong_length);
            GBToast.showToast(mContext, nameWrong);
            return false;
        }

        if (mPsdText.getText() == null || mPsdText.getText().length() == 0) {
            String psdEmpty = mContext.getString(R.string.gb_login_psd_no_empty);
            GBToast.showToast(mContext, psdEmpty);
            return false;
        } else if (mPsdText.getText().length() < 6 || mPsdText.getText().length() > 20) {
            String psdWrong = mContext.getString(R.string.gb_login_login_wrong_psd);
            GBToast.showToast(mContext, psdWrong);
            return false;
        }

        return true;
    }

    private void login() {
        // 第一步检验
        if (checkEditText()) {
            userLogin();
        }
    }

    private void setNamePsd() {
        HashMap<String, String> nameMap = GBSharedPreferences.getNamePsd(mContext, _nameKey,
                _psdKey);
        mNameText.setText(nameMap.get(_nameKey));
        mPsdText.setText(nameMap.get(_psdKey));
    }

    /**
     * Called only after a successful login, so failed attempts never overwrite the stored pair.
     */
    private void safeUserNamePsd() {
        HashMap<String, String> namesMap = new HashMap<String, String>();
        namesMap.put(_nameKey, mNameText.getText().toString());
        namesMap.put(_psdKey, mPsdText.getText().toString());
        GBSharedPreferences.safeNamePsd(mContext, namesMap, _nameKey, _psdKey);
    }

    /**
     * Sends userName, password and remember=1. The wait dialog is shown after the request is
     * issued and is closed in the callback.
     */
    private void userLogin() {
        HashMap<String, String> loginMap = new HashMap<String, String>();
        loginMap.put("userName", mNameText.getText().toString());
        loginMap.put("password", mPsdText.getText().toString());
        loginMap.put("remember", "1");
        new GBHttpLoginRequest().request(mContext, loginMap, new GBSDKListener() {
            @Override
            public void login(final boolean isSuccess, final String messsage, GBSDKUserModel model) {
                super.login(isSuccess, messsage, model);
                // Copies the typed password into the returned model before handing it to
                // mListener.
                if (model != null) {
                    model.psd = mPsdText.getText().toString();
                }

                // The caller's listener is told from the callback's own thread, before the UI work
                // posted below runs.
                if (mListener != null) {
                    mListener.login(isSuccess, messsage, model, false);
                }

                mContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        GBDialogLoading.closeDialog();
                        // On success, stores the credentials, removes this panel and broadcasts
                        // removeView to close related panels; on failure, shows the returned
                        // message.
                        if (isSuccess) {
                            safeUserNamePsd();
                            removeViews();
                            GBFuncSynManager.getInstance().removeView();
                        } else {
                            GBToast.showToast(mContext, messsage);
                        }
                    }
                });
            }
        });
        GBDialogLoading.showWaitDialog(mContext, 500);
    }

    private void editorAction() {
        mPsdText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent e) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    login();
                }
                // Returning false lets the default editor action handling continue after login.
                return false;
            }
        });
    }

    private void removeViews() {
        // Unregisters first, so this runs even when the null checks below skip the view removal.
        GBFuncSynManager.getInstance().unRegisterDataSynListener(funcSynListener);
        if (mCurrentParentView == null)
            return;
        if (mContianView == null)
            return;
        removeGlobalLayoutListener();
        mCurrentParentView.removeView(mContianView);
    }

}
