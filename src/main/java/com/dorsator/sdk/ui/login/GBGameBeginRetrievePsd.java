/*
 * Shows an email-entry panel over the host Activity for password retrieval. It validates the
 * address, sends it to the retrieval request, and shows the returned message as a toast. Close
 * removes this panel and broadcasts GBFuncSynManager removeView, so registered panels such as the
 * login panel that opened it close too. Back removes only this panel. A global layout listener
 * scrolls the inner main layout so the next button stays above the keyboard. initRetrievePsd must
 * run before any click, since it sets the Activity and views.
 */
package com.dorsator.sdk.ui.login;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.dorsator.sdk.GBSDKListener;
import com.dorsator.sdk.R;
import com.dorsator.sdk.http.request.login.GBHttpRetrieveRequest;
import com.dorsator.sdk.model.GameModel;
import com.dorsator.sdk.util.GBAccountType;
import com.dorsator.sdk.util.GBOnMultiClickListener;
import com.dorsator.sdk.util.alert.GBToast;
import com.dorsator.sdk.util.dialogloading.GBDialogLoading;
import com.dorsator.sdk.util.keyboard.GBKeyBoardHandle;
import com.dorsator.sdk.util.synlistener.GBFuncSynManager;

import java.util.HashMap;

public class GBGameBeginRetrievePsd extends GBOnMultiClickListener {

    private Activity mContext;

    private EditText mEmailText;
    private Button mRetrieveBtn;

    private View mContianView;

    private ViewGroup mCurrentParentView;

    public void initRetrievePsd(Context context, GBSDKListener listener) {
        // The cast requires an Activity, because addContentView and runOnUiThread are used on it.
        mContext = (Activity) context;
        loadUI();
    }

    @Override
    public void onMultiClick(View view) {
        // The keyboard is hidden before any action, so the layout listener can reset the scroll.
        GBKeyBoardHandle.hidenKeyboard(mContext);
        int id = view.getId();
        if (id == R.id.gb_login_retrieve_close) {
            removeView();
            GBFuncSynManager.getInstance().removeView();
        } else if (id == R.id.gb_login_retrieve_back) {
            removeView();
        } else if (id == R.id.gb_login_retrieve_next_btn) {
            // Sends the request only when the email passes checkEditText.
            if (checkEditText()) {
                retrieve();
            }
        }
    }

    protected void loadUI() {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        // Inflated with no parent, so its sizing comes from addContentParams below.
        mContianView = inflater.inflate(R.layout.gb_login_gamebegin_retrieve, null);
        LinearLayout.LayoutParams addContentParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        mContext.addContentView(mContianView, addContentParams);
        // Captured right after attaching, so removeView detaches from the same container.
        mCurrentParentView = (ViewGroup) mContianView.getParent();
        mEmailText = mContext.findViewById(R.id.gb_login_retrieve_edit);
        ImageButton closeBtn = mContext.findViewById(R.id.gb_login_retrieve_close);
        if (GameModel.getInstance().isCanCloseLoginView) {
            closeBtn.setOnClickListener(this);
        } else {
            closeBtn.setVisibility(View.GONE);
        }

        mContext.findViewById(R.id.gb_login_retrieve_back).setOnClickListener(this);
        mContext.findViewById(R.id.gb_login_retrieve_next_btn).setOnClickListener(this);
        mRetrieveBtn = mContext.findViewById(R.id.gb_login_retrieve_next_btn);
        // The scrolled root here is the inner main layout, not the inflated panel root.
        LinearLayout mainView = mContext.findViewById(R.id.gb_login_gamebegin_retrieve);
        autoScrollView(mainView, mRetrieveBtn);
        GBKeyBoardHandle.initKeyboardEvent(mContext, mContianView);
    }

    private void autoScrollView(final View root, final View scrollToView) {
        // The listener is kept in mLayoutListener so removeView can unregister that exact
        // instance.
        root.getViewTreeObserver().addOnGlobalLayoutListener(mLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                root.getWindowVisibleDisplayFrame(r);

                int screenHeight = root.getRootView().getHeight();
                int heightDifference = screenHeight - r.bottom;

                // Same keyboard test as the login panel, but with an extra 60 px of margin.
                // Example: a visible bottom of 1100 and a button bottom of 1300 add 200 + 10 + 60
                // = 270 to the offset.
                if (heightDifference > 150) {
                    int[] location = new int[2];
                    scrollToView.getLocationInWindow(location);
                    int scrollHeight = (location[1] + scrollToView.getHeight()) - r.bottom;
                    scrollToPosition += scrollHeight + 10 + 60;
                } else {
                    scrollToPosition = 0;
                }
                root.scrollTo(0, scrollToPosition);
            }
        });
    }

    private int scrollToPosition = 0;
    private ViewTreeObserver.OnGlobalLayoutListener mLayoutListener;


    private boolean checkEditText() {
        // An empty field, or text that GBAccountType.isEmail rejects, gives one toast and blocks
        // the request.
        if (mEmailText.getText() == null || mEmailText.getText().length() == 0
                || !GBAccountType.isEmail(mEmailText.getText().toString())) {
            String invalidEmail = mContext
                    .getString(R.string.gb_login_retrieve_input_cerrect_email);
            GBToast.showToast(mContext, invalidEmail);
            return false;
        }
        return true;
    }

    /**
     * Assumes loadUI has run; with a null mContianView this throws.
     */
    private void removeView() {
        mContianView.getViewTreeObserver().removeOnGlobalLayoutListener(mLayoutListener);
        mCurrentParentView.removeView(mContianView);
    }

    private void retrieve() {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("email", mEmailText.getText().toString());
        // Only the message callback is overridden; it closes the wait dialog and toasts the
        // returned text on the UI thread.
        new GBHttpRetrieveRequest().request(mContext, map, new GBSDKListener() {
            @Override
            public void message(final String message) {
                super.message(message);
                mContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        GBDialogLoading.closeDialog();
                        Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
        // The wait dialog is shown after the request is issued and closed by the message callback.
        GBDialogLoading.showWaitDialog(mContext, 500);
    }
}
