/*
 * Shows a full-screen privacy-consent overlay on top of the given Activity and reports the user's
 * choice through the listener's message callback. The constructor first reads a stored consent
 * flag from SharedPreferences. If the flag is set, no view is built and message(true) is sent at
 * once. Otherwise initView inflates the overlay, fills its texts and wires its buttons. Accepting
 * removes the overlay, reports true and then stores the flag, so later instances skip the UI.
 * Declining removes it and reports false without storing anything, so the overlay appears again
 * next time.
 */
package com.dorsator.sdk.ui.privacy;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorsator.sdk.GBSDKListener;
import com.dorsator.sdk.R;

public class PrivacyView {
    /**
     * The same string is used both as the SharedPreferences file name and as the boolean key
     * inside it.
     */
    private String PRIVACE_LOCAL_OK = "PRIVACE_LOCAL_OK";

    private Activity        mContext;
    private View            mContianView;
    private GBSDKListener   mGBListener;
    private boolean         mIsShowLogo;
    public PrivacyView(final Activity context, final boolean showlogo,final GBSDKListener listener) {
        this.mContext = context;
        this.mGBListener = listener;
        this.mIsShowLogo = showlogo;
        // The decision is made in the constructor, so the listener may be called before the
        // constructor returns.
        if (this.getOK()) {
            this.mGBListener.message(true);
        }else{
            this.initView();
        }

    }
    /**
     * An ACTION_VIEW intent lets the system pick the app that opens the URL. Because it is started
     * from an Activity, no new-task flag is needed.
     */
    private void JumpChrome(String url) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        mContext.startActivity(intent);
    }
    private boolean getOK() {
        SharedPreferences data = mContext.getSharedPreferences(PRIVACE_LOCAL_OK, Context.MODE_PRIVATE);
        // A missing key yields false, so the overlay is shown on first run and after app data is
        // cleared.
        return data.getBoolean(PRIVACE_LOCAL_OK,false);
    }
    private void removeView() {

        // runOnUiThread runs the action at once when already on the UI thread, and otherwise posts
        // it.
        this.mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (null != mContianView) {
                    ViewGroup parent = (ViewGroup) mContianView.getParent();
                    parent.removeView(mContianView);
                    // Clearing the reference makes a second removeView a no-op.
                    mContianView = null;
                }
            }
        });
    }
    private void safe() {
        SharedPreferences data = mContext.getSharedPreferences(PRIVACE_LOCAL_OK, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = data.edit();
        editor.putBoolean(PRIVACE_LOCAL_OK,true);
        // commit writes synchronously. Its success result is ignored.
        editor.commit();
    }
    public void initView() {

        // Calling initView again replaces any overlay that is still attached rather than stacking
        // a second one.
        if (null != mContianView) {
            this.removeView();
        }

        // Inflating with a null root means the layout's own root params are dropped, and wdParam
        // supplies the size instead.
        this.mContianView = LayoutInflater.from(this.mContext)
                .inflate(R.layout.gb_privacy_policy, null);

        LinearLayout.LayoutParams wdParam = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

        // addContentView layers the overlay over the Activity's existing content and stretches it
        // to fill the window.
        this.mContext.addContentView(mContianView,wdParam);

        // Lookups go through the whole Activity hierarchy, so they depend on these ids not also
        // being used by the host's own views.
        final TextView content = this.mContext.findViewById(R.id.gb_gamebegin_privacy_text);
        final Button cancel = this.mContext.findViewById(R.id.gb_gamebegin_privacy_no);
        final Button ok = this.mContext.findViewById(R.id.gb_gamebegin_privacy_ok);
        Button privacePolicy = this.mContext.findViewById(R.id.gb_gamebegin_privacy_policy);
        Button termsService = this.mContext.findViewById(R.id.gb_gamebegin_terms_service);

        String privace_policy = this.mContext.getString(R.string.gb_privacy_name);
        String terms = this.mContext.getString(R.string.gb_privacy_termsofservice);
        String ok_value = this.mContext.getString(R.string.gb_privacy_ok);
        String cancel_value = this.mContext.getString(R.string.gb_privacy_cancel);
        String content_value = this.mContext.getString(R.string.gb_privacy_content);


        privacePolicy.setText(privace_policy);
        termsService.setText(terms);
        ok.setText(ok_value);
        cancel.setText(cancel_value);
        content.setText(content_value);

        if (!this.mIsShowLogo) {
            // INVISIBLE hides the logo but keeps its space, so the layout does not shift.
            this.mContext.findViewById(R.id.gb_gamebegin_privacy_logo).setVisibility(View.INVISIBLE);
        }
        privacePolicy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String url;
                // The logo flag chooses which of two sites serves the page. The terms link below
                // makes the same choice.
                if (mIsShowLogo) {
                    url = "http://www.sdkvendor.example/about-sdkGamePrivacy-lang-en.html";
                }else{
                    url = "http://alt.sdkmirror.example/about-sdkGamePrivacy-lang-en.html";
                }
                JumpChrome(url);
            }
        });
        termsService.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String url = null;
                if (mIsShowLogo) {
                    url = "http://www.sdkvendor.example/about-sdkGameService-lang-en.html";
                }else{
                    url = "http://alt.sdkmirror.example/about-sdkGameService-lang-en.html";
                }
                JumpChrome(url);
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                removeView();
                if (null != mGBListener) {
                    mGBListener.message(false);

                }
            }
        });
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The overlay is removed and the listener told before the flag is stored. If the
                // process dies in between, the prompt returns on the next launch.
                removeView();
                if (null != mGBListener) {
                    mGBListener.message(true);
                }
                safe();
            }
        });
    }
}
