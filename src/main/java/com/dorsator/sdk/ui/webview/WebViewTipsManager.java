/*
 * Shows a second, simpler web page overlay with only a close button, syncing saved cookies into it
 * before loading. Unlike WebViewManager it is not a singleton: each instance keeps its own
 * container and web view, while the showing flag is static and shared by every instance.
 */
package com.dorsator.sdk.ui.webview;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.widget.LinearLayout;

import com.dorsator.sdk.R;
import com.dorsator.sdk.ui.floating.GBFloatManager;
import com.dorsator.sdk.ui.webview.cookiemanager.GBCookieManager;
import com.dorsator.sdk.util.log.GBLog;

public class WebViewTipsManager {
	private GBProgressWebView mWebView;
	public static boolean isShowWebView;
	private View mContianView;

	private View.OnClickListener mWebviewListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.btn_tips_webview_close) {
				closeWebView();
			}
		}
	};

	/**
	 * Removes only this instance's container; the shared flag is cleared and the floating button
	 * shown even if nothing was loaded.
	 */
	public void closeWebView() {
		if(mContianView != null) {
			mWebView.getSettings().setJavaScriptEnabled(false);
			((ViewGroup)mContianView.getParent()).removeView(mContianView);
		}
		isShowWebView = false;
		showFloatingButton();
	}

	/**
	 * The container is attached and the close button wired before the flag is set and the floating
	 * button hidden.
	 */
	public void loadWithUrl(Activity context, String url) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE );
		mContianView = inflater.inflate(R.layout.gb_webview_tips, null);

		context.addContentView(mContianView, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));

		mWebView = context.findViewById(R.id.gb_tips_webview);

		// 设置webView使用javascript脚本
		WebSettings settings = mWebView.getSettings();
		settings.setJavaScriptEnabled(true);
		// 允许javascript打开新窗口
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		// Synced before loadUrl so the first request already carries the cookies.
		GBCookieManager.getInstance().syncWebCookie(context, url);
		mWebView.loadUrl(url);
		GBLog.i("tips url", url);

		context.findViewById(R.id.btn_tips_webview_close).setOnClickListener(
				mWebviewListener);
		isShowWebView = true;
		hideFoatingButton();
	}

	private void hideFoatingButton() {
		GBFloatManager.getInstance().insideHide();
	}

	private void showFloatingButton() {
		GBFloatManager.getInstance().insideShow();
	}

}
