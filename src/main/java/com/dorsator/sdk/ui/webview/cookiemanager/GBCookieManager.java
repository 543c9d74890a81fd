/*
 * Keeps the Set-Cookie values from an HTTP response, in memory and in shared preferences, and
 * copies them into the web view's cookie store for a page URL. setmCookieList records them after a
 * request; syncWebCookie, called before a page loads, reloads from preferences when the memory
 * copy is empty, wipes the web cookie store and sets each saved value on the page URL.
 */
package com.dorsator.sdk.ui.webview.cookiemanager;

import android.content.Context;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.dorsator.sdk.ui.login.GBLoginManager;
import com.dorsator.sdk.util.GBSharedPreferences;

import java.net.URLConnection;
import java.util.List;

@SuppressWarnings("deprecation")
public class GBCookieManager {
	public List<String> mCookieList;
	private static GBCookieManager mInstance;

	public static GBCookieManager getInstance() {
		if (mInstance == null) {
			synchronized (GBLoginManager.class) {
				if (mInstance == null)
					mInstance = new GBCookieManager();
			}
		}
		return mInstance;
	}

	GBCookieManager() {

	}

	/**
	 * Drops only the memory copy, so the next sync reloads the saved one from preferences.
	 */
	public void clearCookie() {
		this.mCookieList = null;
	}

	@SuppressWarnings("rawtypes")
	public void setmCookieList(Context context, URLConnection conn) {
		// A response without a set-cookie key stores null, both in memory and through safeCookies.
		mCookieList = conn.getHeaderFields().get("set-cookie");
		GBSharedPreferences.safeCookies(context, mCookieList);
	}

	public void syncWebCookie(Context context, String url) {
		if (url == null) {
			Log.i("GBCookieManager", "url不能为空");
			return;
		}
		if (mCookieList == null || mCookieList.size() == 0) {
			mCookieList = GBSharedPreferences.getCookies(context);
		}

		// createInstance must run before CookieSyncManager.getInstance, which the final sync
		// relies on.
		CookieSyncManager cookieSyncManager = CookieSyncManager
				.createInstance(context);
		cookieSyncManager.sync();

		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);
		// All session and persistent cookies are removed first, so afterwards the store holds only
		// the saved values, each set on this URL.
		cookieManager.removeSessionCookie();
		cookieManager.removeAllCookie();

		if (mCookieList != null) {
			for (String value : mCookieList) {
				cookieManager.setCookie(url, value);
			}
		}
		CookieSyncManager.getInstance().sync();
	}
}
