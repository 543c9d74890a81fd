/*
 * Holds constants shared across the SDK: market names, language codes, the SDK version string that
 * sdkVersion logs, the request code used to route Google in-app billing results, and the keys for
 * game plugin messages.
 */
package com.dorsator.sdk;

/**
 * SDK常量值
 *
 */
public class GBSDKConstant {
	
	/**
	 * Values for setMarket; MARKET_DEFAULT is the one setMarket's doc names as the default.
	 */
	public static final String MARKET_GAMEBEGIN = "GameBegin";
	public static final String MARKET_TAPTAP = "TapTap";
	public static final String MARKET_DEFAULT = "GooglePlay";
	
	public static final String LANG_ZH_CN = "zh-cn";

	public static final String LANG_ZH_HK = "zh-hk";

	public static final String LANG_DE = "de";

	public static final String LANG_JA = "ja";

	public static final String LANG_ID = "id";

	public static final String LANG_TH = "th";

	public static final String LANG_VI = "vi";

	public static final String LANG_EN = "en";

	public static final String LANG_DEFAULT = "default";

	/** SDK version */
	public static final String SDKVersion = "6.0.5";

	/**
	 * GBSDK.onActivityResult forwards a result to the Google IAP manager only when its request
	 * code equals this value, 0x12 (18).
	 */
	public static final int GOOGLE_IAP_REQUEST_CODE = 0X12;

	/** GamePlugin message */
	public static final String GAME_COIN = "gameCoin";
	public static final String TOPUP_MONEY = "topupMoney";
	public static final String SERVER_ID = "serverId";
	public static final String ROLE_ID = "roleId";
	public static final String ROLE_NAME = "roleName";
	public static final String ROLE_LEVEL = "roleLevel";
}
