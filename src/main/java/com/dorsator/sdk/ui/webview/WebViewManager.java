/*
 * Shows a full-screen web page over the current activity with back, forward, refresh and close
 * buttons, and carries a page's image upload to the server. loadWithUrl inflates the page layout,
 * syncs saved cookies into the web view before loading, and wires the buttons; the charge
 * overloads then set the web view's chrome client again and may hide the page. An image pick
 * started by GBFloat returns through onActivityResult, which resolves a file path and uploads it,
 * handing the server reply to GBFloat.uploadCallback on the UI thread. closeWebView detaches the
 * page, fires any stored listeners once, and restores the floating button that loading hid.
 */
package com.dorsator.sdk.ui.webview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.webkit.WebSettings;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.dorsator.sdk.GBSDKListener;
import com.dorsator.sdk.R;
import com.dorsator.sdk.http.HttpURL;
import com.dorsator.sdk.model.GameModel;
import com.dorsator.sdk.ui.floating.GBFloatManager;
import com.dorsator.sdk.ui.login.GBLoginManager;
import com.dorsator.sdk.ui.webview.cookiemanager.GBCookieManager;
import com.dorsator.sdk.ui.webview.jsjava.GBConstant;
import com.dorsator.sdk.ui.webview.jsjava.GBFloat;
import com.dorsator.sdk.ui.webview.jsjava.JsCallback;
import com.dorsator.sdk.ui.webview.jsjava.MiPictureHelper;
import com.dorsator.sdk.ui.webview.jsjava.TaskExecutor;
import com.dorsator.sdk.util.log.GBLog;

/**
 * One shared instance holds the current container, web view and context, and each load replaces
 * them.
 */
public class WebViewManager {
	private static WebViewManager mInstance;
	private GBProgressWebView mWebView;
	/**
	 * Set at the start of a load and cleared by closeWebView; public so other code can check
	 * whether a page is showing.
	 */
	public boolean isShowWebView;
	private Context mContext;
	private View mContianView;
	/**
	 * Fired with true and then cleared when the page closes, so it is notified at most once per
	 * registration.
	 */
	private GBSDKListener mCloseListener;
	/**
	 * Set only by the five-argument charge load; on close it is notified before mCloseListener.
	 */
	private GBSDKListener mIAPsdkListener;

	/**
	 * Lazily creates the single instance with a double null check, locking on
	 * GBLoginManager.class, the same lock GBCookieManager takes.
	 */
	public static WebViewManager getInstance() {
		if (mInstance == null) {
			synchronized (GBLoginManager.class) {
				if (mInstance == null)
					mInstance = new WebViewManager();
			}
		}
		return mInstance;
	}

	WebViewManager() {

	}

	/**
	 * Shared by the four toolbar buttons that the base loadWithUrl wires up; it dispatches on the
	 * clicked view's id.
	 */
	private View.OnClickListener mWebviewListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.btn_webview_back) {
				// 点击后退按钮,让WebView调用goBack()返回上一页
				mWebView.goBack();
			} else if (v.getId() == R.id.btn_webview_forward) {
				// 点击前进按钮
				mWebView.goForward();
			} else if (v.getId() == R.id.btn_webview_refresh) {
				// 点击刷新按钮
				mWebView.reload();
			} else if (v.getId() == R.id.btn_webview_close) {
				// 点击关闭按钮
				closeWebView();
			}
		}
	};

	/**
	 * Must be forwarded from the host activity; only the upload request code from GBConstant is
	 * handled and every other code is ignored.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == GBConstant.GB_WEBVIEW_UPLOAD_REQUESTCODE) {
			// A cancelled pick uploads nothing and frees the page's upload for another try.
			if (resultCode == Activity.RESULT_OK) {
				handleData(data, 0);
			} else {
				GBFloat.uploadCallback = null;
			}
		}
	}

	/**
	 * Prefers the URI in the result intent; when the picker returns no intent it falls back to
	 * GBConstant.picUri, the file URI prepared before the pick, and with neither nothing is
	 * uploaded.
	 */
	private void handleData(Intent data, int from0RequestCode1Crop) {
		Uri uri = null;
		if (data != null) {
			uri = data.getData();
		} else {
			uri = GBConstant.picUri;
		}
		if (uri != null) {
			uploadImage(MiPictureHelper.getPath(mContext, uri));
		}
	}

	public void closeWebView() {
		// Teardown runs only once a page has been loaded, while the flag reset and the floating
		// button below run on every call.
		if (mContianView != null && mWebView != null	) {
			mWebView.removeGlobalLayoutListener();
			mWebView.getSettings().setJavaScriptEnabled(false);
			if (mContianView != null &&
					mContianView.getParent() != null)
				((ViewGroup) mContianView.getParent()).removeView(mContianView);
			// Each listener is cleared after firing, so a second close does not notify it again.
			if(mIAPsdkListener != null){
				mIAPsdkListener.message(true);
				mIAPsdkListener = null;
			}
			if (mCloseListener != null) {
				mCloseListener.message(true);
				mCloseListener = null;
			}
		}
		isShowWebView = false;
		showFloatingButton();
	}

	/**
	 * Keeps the page attached and loaded but not visible, so it goes on running unseen; the charge
	 * loads use it when the config sets hidePayPage.
	 */
	public void invisibleWebView() {
		if (mContianView != null)
			mContianView.setVisibility(View.INVISIBLE);
	}

	/**
	 * Stores the listener before loading; the base load leaves listeners untouched, so it stays
	 * until closeWebView fires it.
	 */
	public void loadWithUrl(Activity context, String url, GBSDKListener closeListener) {
		mCloseListener = closeListener;
		loadWithUrl(context, url);
	}

	/**
	 * The base load installs "GBSDK" with GBFloat, then setChomeClient is called again with the
	 * caller's filter and class, so this pair is the one set last.
	 */
	public void loadWithUrl(Activity context, String url, String chargeFilter, Class classType) {
		loadWithUrl(context, url);
		mWebView.setChomeClient(chargeFilter, classType);
		// With hidePayPage on, the page still loads but stays invisible.
		if (GameModel.getInstance().configModel.hidePayPage) {
			invisibleWebView();
		}
	}

	/**
	 * Same as the four-argument form, but also keeps iapListener so closeWebView can report the
	 * close to it.
	 */
	public void loadWithUrl(Activity context, String url, String chargeFilter, Class classType, GBSDKListener iapListener) {
		mIAPsdkListener = iapListener;
		loadWithUrl(context, url);
		mWebView.setChomeClient(chargeFilter, classType);
		if (GameModel.getInstance().configModel.hidePayPage) {
			invisibleWebView();
		}
	}

	/**
	 * Each call inflates a new container, adds it over the activity's content filling the screen,
	 * and looks up its views through the activity.
	 */
	public void loadWithUrl(Activity context, String url) {
		isShowWebView = true;
		hideFoatingButton();
		// Kept for handleData and uploadImage, which cast it back to Activity.
		mContext = context;
		mContianView = LayoutInflater.from(context).inflate(R.layout.gb_webview, null);
		context.addContentView(mContianView, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));

		mWebView = context.findViewById(R.id.gb_webview);

		// 设置webView使用javascript脚本
		WebSettings settings = mWebView.getSettings();
		settings.setJavaScriptEnabled(true);
		// 允许javascript打开新窗口
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		// Cookies are synced before loadUrl so the first request already carries them.
		GBCookieManager.getInstance().syncWebCookie(context, url);
		mWebView.loadUrl(url);
		mWebView.setChomeClient("GBSDK", GBFloat.class);
		GBLog.i("WebView", "" + url);

		ImageButton btnBack = context
				.findViewById(R.id.btn_webview_back);
		btnBack.setOnClickListener(mWebviewListener);

		ImageButton btnForward = context
				.findViewById(R.id.btn_webview_forward);
		btnForward.setOnClickListener(mWebviewListener);

		context.findViewById(R.id.btn_webview_refresh).setOnClickListener(
				mWebviewListener);
		context.findViewById(R.id.btn_webview_close).setOnClickListener(
				mWebviewListener);

		RelativeLayout title = context.findViewById(R.id.gb_webview_bar);
		// Hands the title bar and the back and forward buttons to the web view.
		mWebView.setWebViewBtn(title, btnBack, btnForward);
	}

	private void hideFoatingButton() {
		GBFloatManager.getInstance().insideHide();
	}

	private void showFloatingButton() {
		GBFloatManager.getInstance().insideShow();
	}

	/**
	 * Uploads the file with the signed params in GBFloat.uploadParamMap to the SDK upload URL,
	 * debug or release as GameModel says.
	 */
	private void uploadImage(String picPath) {
		String url = HttpURL.URLString(GameModel.getInstance().isDebug, HttpURL.URL_GB_SDK_UPLOAD_IMAGE);
		// Example: a path ending in .jpg gives the extension jpg and the type image/jpeg; a path
		// with no known extension yields null and falls back to image/png.
		String mimeType = MimeTypeMap
				.getSingleton()
				.getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(picPath));
		if (mimeType == null) {
			mimeType = "image/png";
		}
		GBLog.e("mimeType ", mimeType);

		UploadFileTask upload = new UploadFileTask((Activity) mContext,
				new UploadFileListener() {
					@Override
					public String afterUpload(final String resultcode,
											  final String result) {
						// A reply that arrives with no pending callback is dropped.
						if (GBFloat.uploadCallback != null) {
							Runnable runnable = new Runnable() {
								@Override
								public void run() {
									// The callback is read when the runnable runs and is cleared
									// whether or not apply throws, which lets GBFloat start the
									// next upload.
									try {
										GBFloat.uploadCallback.apply(resultcode,
												result);
										GBFloat.uploadCallback = null;
									} catch (JsCallback.JsCallbackException e) {
										GBFloat.uploadCallback = null;
										e.printStackTrace();
									}
								}
							};
							// Posted to the UI thread with a delay of 50.
							TaskExecutor.scheduleTaskOnUiThread(50,
									runnable);
						}
						return null;
					}
				}, GBFloat.uploadParamMap);

		upload.execute(picPath, mimeType, url, "upload");
	}
}
