package com.dorsator.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.util.Log;
import android.view.View;

import com.dorsator.sdk.http.request.GBHttpConfigRequest;
import com.dorsator.sdk.http.request.GBHttpUpdateRequest;
import com.dorsator.sdk.model.GameModel;
import com.dorsator.sdk.pay.GBGoogleIAPManager;
import com.dorsator.sdk.pay.GBIAPManager;
import com.dorsator.sdk.thirdparty.facebook.GBFacebook;
import com.dorsator.sdk.thirdparty.googleplay.GBGooglePlay;
import com.dorsator.sdk.thirdparty.line.GBLine;
import com.dorsator.sdk.thirdparty.twitter.GBTwitter;
import com.dorsator.sdk.tracker.GBTrackerManager;
import com.dorsator.sdk.ui.floating.GBFloatManager;
import com.dorsator.sdk.ui.login.GBLoginManager;
import com.dorsator.sdk.ui.privacy.PrivacyView;
import com.dorsator.sdk.ui.webview.WebViewManager;
import com.dorsator.sdk.ui.webview.jsjava.GBCharge;
import com.dorsator.sdk.util.alert.GBDialog;
import com.dorsator.sdk.util.display.DensityHelper;
import com.dorsator.sdk.util.language.GBChangeLanguageHelper;
import com.dorsator.sdk.util.log.GBLog;
import com.dorsator.sdk.util.permissions.GBPermissionUtils;

import java.util.HashMap;

/**
 * 完成对象方法有初始化/登录/注销 等操作
 *
 */
public class GBSDK {

	/**
	 * Created lazily by getInstance, with no locking around the null check.
	 */
	private static GBSDK mInstance;

	/**
	 * Null until initSDK, or setLanguage(Activity, String), sets it. configurationChanged and
	 * setLanguage(String) check for null; most other methods use it directly.
	 */
	private Activity mContext;

	/**
	 * The listener of a setSDKPermission call made before init; initSDK hands it on when it asks.
	 */
	private GBSDKListener mSDKPermissionListener;

	/**
	 * One shared grant callback for every permission result. Request code 103 is only logged;
	 * other codes are ignored.
	 */
	private static GBPermissionUtils.PermissionGrant mPermissionGrant = new GBPermissionUtils.PermissionGrant() {
		@Override
		public void onPermissionGranted(int requestCode) {
			switch (requestCode) {
				case 103:
					Log.i("FortumoActivity", "CODE_PAY_PERMISSION grant");
					break;
				default:
					break;
			}
		}
	};

	/**
	 * 单例模式
	 * @return GBSDK
	 */
	public static GBSDK getInstance() {
		if (mInstance == null) {
			mInstance = new GBSDK();
		}
		return mInstance;
	}

	public static void privacyPolicy(Activity activity, boolean isPrivacy, String url,GBSDKListener listener){
		new PrivacyView(activity,isPrivacy,listener);
	}

	private void updateRequest() {
		new GBHttpUpdateRequest().request(mContext);
	}

	/**
	 * function: 返回键处理（放在Activity中onKeyDown中处理）
	 * 执行位置：横屏状态
	 */
	public void backPressed(final GBSDKListener listener) {
		// Does nothing until GameModel.isInitGBSDK is set. The dialog texts come from mContext
		// resources.
		if (!GameModel.getInstance().isInitGBSDK) {
			return;
		}
		String title = "";
		String msg = mContext.getString(R.string.gb_exit_game);
		String btnCancel = mContext.getString(R.string.gb_exit_NO);
		String btnOK = mContext.getString(R.string.gb_exit_OK);
		backPressed(title, msg, btnOK, btnCancel, listener);
	}

	/**
	 * function: 返回键处理（放在Activity中onKeyDown中处理）
	 * 执行位置：横屏状态
	 */
	public void backPressed(String title, String msg, String btnOK, String btnCancel, final GBSDKListener listener) {
		if (!GameModel.getInstance().isInitGBSDK) {
			return;
		}
		// A back press first closes an open web view and stops there. The exit dialog appears only
		// when no web view is showing.
		if (WebViewManager.getInstance().isShowWebView) {
			WebViewManager.getInstance().closeWebView();
			return;
		}
		GBDialog.dialogExit(mContext, title, msg, btnCancel, btnOK, new GBSDKListener() {
			@Override
			public void message(int what) {
				super.message(what);
				GBLog.i("backPressed", what+"");
				// Only the negative button, which carries btnOK, leads to exit. The listener gets true first, because
				// System.exit(0) ends the process and nothing after it runs.
				if (what == DialogInterface.BUTTON_NEGATIVE) {
					if (listener != null) {
						listener.message(true);
					}
					mContext.finish();
					System.exit(0);
				}
			}
		});
	}

	/**
	 * function: 公告
	 * 执行位置：横屏状态
	 */
	public void bulletin(Context context) {
		GBLoginManager.getInstance().bulletin(context);
	}

	/**
	 * function: buy 购买商品
	 * 执行位置：游戏主线程
	 * 建议：非常建议在游戏主线程中执行(确保purchase方法完成)
	 */
	public void buy(Activity activity, String productIdGoogle, String productId, final GBSDKListener listener) {
		GBIAPManager.getInstance().buy(activity, productIdGoogle, productId, listener);
	}

	/**
	 * function: buy 购买商品
	 * 执行位置：游戏主线程
	 * 建议：非常建议在游戏主线程中执行(确保purchase方法完成)
	 */
	public void buy(String productIdGoogle, String productId, final GBSDKListener listener) {
		// Uses the activity stored by initSDK, so it depends on initSDK having run first.
		GBIAPManager.getInstance().buy(mContext, productIdGoogle, productId, listener);
	}

	/**
	 * 必须放到Activity时间中去。例如： public void onConfigurationChanged(Configuration
	 * newConfig) { super.onConfigurationChanged(newConfig);
	 * GBSDK.getInstance().configurationChanged(newConfig); }
	 * @param newConfig
	 */
	public void configurationChanged(Configuration newConfig) {
		// Language setup needs the activity, so before initSDK this only logs.
		if (mContext == null) {
			GBLog.i("GameBegin SDK语言", "GameBegin SDK语言设置需要在SDK初始化之后");
		} else {
			GBChangeLanguageHelper.init(mContext);
		}
	}

	/**
	 * function: 通知数据分析引擎结束引导过程。游戏引导过程中如果有任何的跳过特殊处理，需要调用该方法通知数据分析引擎引导过程结束。
	 * 执行位置：主线程
	 */
	public void endGuide() {
		GBTrackerManager.getInstance().endGuide();
	}

	/**
	 * function: 通知数据分析引擎永久性读条结束
	 * 执行位置：主线程
	 */
	public void endLoading() {
		GBTrackerManager.getInstance().endLoading();
	}

	/**
	 * function: 通知数据分析引擎永久性下载资源结束
	 * 执行位置：主线程
	 */
	public void endResDownload() {
		GBTrackerManager.getInstance().endResDownload();
	}

	/**
	 * function: 通知数据分析引擎更新结束。
	 * 执行位置：主线程
	 */
	public void endUpdate() {
		GBTrackerManager.getInstance().endUpdate();
	}

	/**
	 * function: 反馈
	 * 执行位置：主线程
	 */
	public void feedback(Context context) {
		GBLoginManager.getInstance().feedback(context);
	}

	/**
	 * function: 悬浮窗口
	 * 执行位置：横屏状态
	 */
	public void floatingButton(int x, int y) {
		GBFloatManager.getInstance().show(x, y);
	}

	/**
	 * function: goGooglePlay
	 * 执行位置：横屏状态
	 */
	public void goGooglePlay(Context context) {
		String pkgName = context.getPackageName();
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// Opens the Play Store details page for this app's own package name.
		intent.setData(Uri.parse("http://play.google.com/store/apps/details?id=" + pkgName));
		context.startActivity(intent);
	}

	/**
	 * function: 悬浮窗口消失
	 * 执行位置：横屏状态
	 */
	public void hideFloatingButton() {
		GBFloatManager.getInstance().hide();
	}

	/**
	 * function: initSDK 初始化SDK
	 * @param activity 游戏上下文
	 * @param gameID SDK登录的gameID
	 * @param sdkSecret SDK登录的sdkSecret
	 * @param type 语言,默认传“default”
	 * @param isDebug 是否调试模式（true时开启日志）
	 */
	public void initSDK(Activity activity, String gameID, String sdkSecret, String type, boolean isDebug) {
		// The language is set after init because setLanguage(String) only logs while mContext is
		// still null.
		initSDK(activity, gameID, sdkSecret, isDebug);
		setLanguage(type);
	}

	/**
	 * function: initSDK 初始化SDK
	 * @param activity 游戏上下文
	 * @param gameID SDK登录的gameID
	 * @param sdkSecret SDK登录的sdkSecret
	 * @param isDebug 是否调试模式（true时开启日志）
	 * 必须初始化后调用 buy方法
	 */
	public void initSDK(Activity activity, String gameID, String sdkSecret, boolean isDebug) {
		// Set first, because the language helper and later steps read mContext.
		mContext = activity;
		// 设置Language
		GBChangeLanguageHelper.init(mContext);
		// SDK屏幕适配初始化
		DensityHelper densityHelper = new DensityHelper(activity.getApplication(), 750f);
		// Density adaptation is activated on the Application, not just this activity.
		densityHelper.activate();
		GameModel.getInstance().setmContext(mContext);
		// Permissions set before init are asked for now that the SDK has an activity.
		if (GameModel.getInstance().isSDKPermission) {
			GBPermissionUtils.requestMultiPermissions(mContext, GameModel.getInstance().permissions, mPermissionGrant, mSDKPermissionListener);
		}
		GameModel.getInstance().gameID = gameID;
		GameModel.getInstance().sdkSecret = sdkSecret;
		GameModel.getInstance().isDebug = isDebug;
		// Logging starts here only in debug mode; log() turns it on regardless.
		if (isDebug) {
			GBLog.init(isDebug, "GBSDK");
		}
		// 配置更新
		new GBHttpConfigRequest().request(activity);
		// 数据分析引擎初始化
		GBTrackerManager.getInstance().initTrackerManager(activity);
		// Called only for its log line; the returned version is not used.
		sdkVersion();

		// SDK更新
		updateRequest();
	}

	public boolean isLogined() {
		return GameModel.getInstance().isLogined;
	}

	/**
	 * function: level 等级
	 * 执行位置：横屏状态
	 */
	public void level(String level) {
		GBTrackerManager.getInstance().level(level);
	}

	/**
	 * function: log 日志
	 * 执行位置：横屏状态
	 */
	public void log() {
		// Enables logging whatever isDebug was passed to initSDK.
		GameModel.getInstance().isLog = true;
		GBLog.init(true, "GBSDK");
	}

	/**
	 * function: login 登录
	 * 执行位置：横屏状态
	 */
	public void login(Context context, final GBSDKListener listener) {
		// Same as a login with isSwitch false.
		this.login(context, false, listener);
	}

	public void login(final Context context, boolean isSwitch, final GBSDKListener listener) {
		GBLoginManager.getInstance().login(context, isSwitch, listener);
	}

	/**
	 * function: logout 注销
	 * 执行位置：横屏状态
	 */
	public void logout(Context context) {
		GBLoginManager.getInstance().logout(context);
	}

	/**
	 * function: logout 注销
	 * 执行位置：横屏状态
	 */
	public void logout(Context context, final GBSDKListener listener) {
		GBLoginManager.getInstance().logout(context, listener);
	}

	/**
	 * 必须放到Activity时间中去。例如： public void onActivityResult(int requestCode, int
	 * resultCode, Intent data) { super.onActivityResult(requestCode, resultCode,
	 * data); GBSDK.getInstance().onActivityResult(requestCode, resultCode,
	 * data); }
	 * @param requestCode
	 * @param resultCode
	 * @param data
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every result goes to each login provider and the web view whatever its request code.
		// Only the Google IAP manager is gated, on GOOGLE_IAP_REQUEST_CODE.
		GBTwitter.getInstance().onActivityResult(requestCode, resultCode, data);
		GBFacebook.getInstance().onActivityResult(requestCode, resultCode, data);
		GBGooglePlay.getInstance().onActivityResult(requestCode, resultCode, data);
		GBLine.getInstance().onActivityResult(requestCode, resultCode, data);

		WebViewManager.getInstance().onActivityResult(requestCode, resultCode, data);
		if (requestCode == GBSDKConstant.GOOGLE_IAP_REQUEST_CODE) {
			GBGoogleIAPManager.getInstance().onActivityResult( requestCode, resultCode, data);
		}
	}

	/**
	 * function: onDestroy 用于对activity生命周期onDestroy()的调用
	 * 执行位置：主线程
	 */
	public void onDestroy(Activity activity){
		GBTrackerManager.getInstance().onDestroy(activity);
	}

	/**
	 * function: onPause 用于对activity生命周期onPause()的调用
	 * 执行位置：主线程
	 */
	public void onPause(Activity activity) {
		GBTrackerManager.getInstance().onPause(activity);
	}

	/**
	 * 必须放到Activity时间中去。例如： public void onRequestPermissionsResult(int
	 * requestCode, String[] permissions, int[] grantResults) {
	 * super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	 * GBSDK.getInstance().onRequestPermissionsResult(requestCode,
	 * permissions, grantResults); }
	 * @param requestCode
	 * @param permissions
	 * @param grantResults
	 */
	@Deprecated // 不在使用
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// This deprecated form relies on mContext from initSDK; the overload below takes the
		// activity explicitly.
		GBTrackerManager.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
		GBPermissionUtils.requestPermissionsResult(mContext, requestCode, permissions, grantResults, mPermissionGrant);
		GBCharge.permissionGrant( mContext, requestCode, permissions, grantResults);
	}

	/**
	 * function: onRequestPermissionsResult 用于对activity权限请求结果的处理
	 * 执行位置：主线程
	 */
	public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
		GBTrackerManager.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
		GBPermissionUtils.requestPermissionsResult(activity, requestCode, permissions, grantResults, mPermissionGrant);
		GBCharge.permissionGrant( activity, requestCode, permissions, grantResults);
	}

	/**
	 * function: onResume 用于对activity生命周期onResume()的调用
	 * 执行位置：主线程
	 */
	public void onResume(Activity activity) {
		GBTrackerManager.getInstance().onResume(activity);
		// The language is applied again on every resume, not only at init.
		GBChangeLanguageHelper.init(activity);
	}

	/**
	 * function: onStart 用于对activity生命周期onStart()的调用
	 * 执行位置：主线程
	 */
	public void onStart(Activity activity) {
		GBTrackerManager.getInstance().onStart(activity);
	}

	/**
	 * function: onStop 用于对activity生命周期onStop()的调用
	 * 执行位置：主线程
	 */
	public void onStop(Activity activity) {
		GBTrackerManager.getInstance().onStop(activity);
	}

	/**
	 * function: personal 用户设置
	 * 执行位置：横屏
	 */
	public void personal(Context context) {
		GBLoginManager.getInstance().personal(context);
	}

	/**
	 * function: scene
	 * 执行位置：主线程
	 */
	public void scene(String scene) {
		GBTrackerManager.getInstance().scenes(scene);
	}

	/**
	 * function: sdkVersion 返回SDK版本号
	 * 执行位置：横屏
	 */
	public String sdkVersion() {
		String version = GBSDKConstant.SDKVersion;
		Log.i("GameBegin SDK Version=", version);
		return version;
	}

	/**
	 * function: serverInfo 返回游戏角色的服务器等信息
	 * 执行位置：主线程
	 */
	public void serverInfo(HashMap<String, String> serverInfo) {
		GBTrackerManager.getInstance().serverInfo(serverInfo);
	}

	/**
	 * function: 设置语言。如果不设置，默认会根据手机语言设置GPSDK语言。该设置在程序执行中只生效一次
	 * 执行位置：初始化后调用
	 */
	public void setLanguage(Activity activity, String language) {
		// Unlike setLanguage(String), this overload can set mContext before initSDK; a later
		// initSDK replaces it.
		if (mContext == null) {
			mContext = activity;
		}
		GBChangeLanguageHelper.changeLanguage(language);
		GameModel.getInstance().language = language;
	}
	/**
	 * function: 设置语言。如果不设置，默认会根据手机语言设置GPSDK语言。该设置在程序执行中只生效一次
	 * 执行位置：初始化后调用
	 */
	public void setLanguage(String language) {
		if (mContext == null) {
			GBLog.i("GameBegin SDK语言", "GameBegin SDK语言设置需要在SDK初始化之后");
		} else {
			GBChangeLanguageHelper.changeLanguage(language);
			GameModel.getInstance().language = language;
		}
	}

	public void setLogoutLister(GBSDKListener listener) {
		GBLoginManager.getInstance().setLogoutOrCookieExpireListener(listener);
	}

	/**
	 * function: 设置SDK发行渠道
	 * 执行位置：初始化后调用
	 * 详情：GBSDKConstant.MARKET_GAMEBEGIN, GBSDKConstant.MARKET_TAPTAP， default GBSDKConstant.MARKET_DEFAULT
	 */
	public void setMarket(String market) {
		GameModel.getInstance().setMarket(market);
	}

	/**
	 * function: 设置SDK权限
	 * 执行位置：初始化之前调用
	 * param: 设置SDKPermission
	 */
	public void setSDKPermission(String[] permissions) {
		setSDKPermission(permissions, null);
	}

	/**
	 * function: 设置SDK权限
	 * 执行位置：初始化之前调用
	 * param: 设置SDKPermission
	 */
	public void setSDKPermission(String[] permissions, final GBSDKListener listener) {
		// The permissions are stored in GameModel even before init. They are requested right away
		// only when mContext already exists.
		GameModel.getInstance().isSDKPermission = true;
		GameModel.getInstance().permissions = permissions;
		mSDKPermissionListener = listener;
		if (mContext != null) {
			GBPermissionUtils.requestMultiPermissions(mContext, permissions, mPermissionGrant, listener);
		}
	}

	/**
	 * function: 打开webView
	 * 执行位置：初始化之后调用
	 */
	public void showWebView(Activity activity, String url) {
		WebViewManager.getInstance().loadWithUrl(activity, url);
	}

	/**
	 * function: 通知数据分析引擎开始引导过程。游戏在最开始的引导过程请调试该方法通知数据分析引擎引导过程开始。
	 * 执行位置：主线程
	 */
	public void startGuide() {
		GBTrackerManager.getInstance().startGuide();
	}

	/**
	 * function: 通知数据分析引擎开始永久性读条
	 * 执行位置：主线程
	 */
	public void startLoading() {
		GBTrackerManager.getInstance().startLoading();
	}

	/**
	 * function: 通知数据分析引擎开始永久性下载资源
	 * 执行位置：主线程
	 */
	public void startResDownload() {
		GBTrackerManager.getInstance().startResDownload();
	}

	/**
	 * function: 通知数据分析引擎开始更新。
	 * 执行位置：主线程
	 */
	public void startUpdate() {
		GBTrackerManager.getInstance().startUpdate();
	}

	/**
	 * function: 设置类别（没有value的时候用）
	 * 执行位置：主线程
	 */
	public void track(String category) {
		// Every track overload passes true as the last argument.
		GBTrackerManager.getInstance().track(category, true);
	}

	/**
	 * function: 设置类别和标签（有value的时候用）
	 * 执行位置：主线程
	 */
	public void track(String category, String label) {
		GBTrackerManager.getInstance().track(category, label, true);
	}

	/**
	 * function: 设置类别（自定义参数）
	 * 执行位置：主线程
	 */
	public void track(String category, HashMap<String, String> params) {
		GBTrackerManager.getInstance().track(category, params, true);
	}

	/**
	 * function: userInfo
	 * 执行位置：横屏状态
	 * 需求：需要登录状态
	 */
	public void userInfo(Context context) {
		GBLoginManager.getInstance().userInfo(context);
	}

	/**
	 * function: userInfo
	 * 执行位置：横屏状态
	 * 需求：需要登录状态
	 */
	public void userInfo(Context context, View parentLayout) {
		GBLoginManager.getInstance().userInfo(context, parentLayout);
	}

	/**
	 * function: userInfo
	 * 执行位置：横屏状态
	 * 需求：需要登录状态和Context
	 */
	public void userInfo(Context context, GBSDKListener listener) {
		GBLoginManager.getInstance().userInfo(context, listener);
	}

}
