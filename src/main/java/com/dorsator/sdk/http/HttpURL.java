/*
 * Holds the SDK's two base hosts and the relative endpoint paths its requests use, and builds full
 * request URLs from them. URLString picks the debug or release host from its flag, lets the
 * "gbsdk.host" system property replace either one, and appends the given path unchanged. The path
 * fields are read at call time, so callers pass one of them, or another string beginning with "/",
 * as req.
 */
package com.dorsator.sdk.http;

/**
 * http 协议
 * 
 */
public class HttpURL
{
    /**
     * Release host, used by URLString when sdk_Debug is false and "gbsdk.host" is unset.
     */
    private static String URL_SDK = "https://www.platform.example";
    // dev server 
    private static String URL_SDK_DEBUG = "http://edit.platform.example";
    
    // Request URL
    public static String URL_GB_SDK_CONFIG = "/sdk/service-config.api";
    /**
     * Every path below begins with "/" because URLString appends it directly after a host that has
     * no trailing slash.
     */
    public static String URL_GB_SDK_VERFY_TOKEN = "/sdk/sign-token.api";
    public static String URL_GB_SDK_GUEST = "/sdk/sign-guestLoginApi.api";
    public static String URL_GB_SDK_LOGIN = "/sdk/sign-inApi.api";
    public static String URL_GB_SDK_REGISTER = "/sdk/sign-registerApi.api";
    public static String URL_GB_SDK_SEND_EMAIL = "/sdk/sign-forgetSendEmailApi.api";
    public static String URL_GB_SDK_GOOGLE_AUTH = "/sdk/sign-googleSdkApi.api";
    public static String URL_GB_SDK_FB_AUTH = "/sdk/sign-FBLoginApi.api";
    public static String URL_GB_SDK_LINE_AUTH = "/sdk/sign-lineLoginApi.api";
    public static String URL_GB_SDK_TWITTER_AUTH = "/sdk/sign-twitterLoginApi.api";
    public static String URL_GB_SDK_LOGOUT = "/sdk/sign-out.api";
    /**
     * The bind paths pair with the login paths above, one per account type.
     */
    public static String URL_GB_SDK_GUEST_GB_BIND = "/sdk/sign-bindApi.api";
    public static String URL_GB_SDK_GUEST_FB_BIND = "/sdk/sign-FBLoginBindApi.api";
    public static String URL_GB_SDK_GUEST_GP_BIND = "/sdk/sign-googleBindSdkApi.api";
    public static String URL_GB_SDK_GUEST_TW_BIND = "/sdk/sign-twitterBindApi.api";
    public static String URL_GB_SDK_GUEST_LINE_BIND = "/sdk/sign-lineBindApi.api";
    public static String URL_GB_SDK_UPLOAD_IMAGE = "/sdk/service-upload.api";
    
    // 登陆
    public static String URL_LOGIN = "/sdk/sign-in.html";
    // 游客自动登陆
    public static String URL_LOGIN_AUTO = "/sdk/sign-in.api";
    // fb重新登陆
    public static String URL_LOGIN_REGFB = "/sdkapi-fblogin.html";
    // google play登陆
    public static String URL_LOGIN_GOOGLE_GAME = "/sdk/sign-googleGameSdkApi.api";
    // 支付
    public static String URL_PAY = "/sdkapi-pay.html";
    // 支付
    public static String URL_PAYCHECK = "/sdkapi-payapi.html";
    
    // 支付
    public static String URL_PAY_PACKAGE_LIST = "/sdkapi-getGpPackage.html";
    
    /**
     * These fields are static but not final, so any code may reassign a path, and URLString then
     * uses the new value.
     */
    public static String URL_PAY_PACKAGE_PAY= "/sdkapi-gppay.html";
    public static String URL_PAY_PACKAGE_RESULT = "/payapi-payapi-type-gp.html";
    // 服务器id选择
    public static String URL_SET_SERVERID = "/sdkapi-play.html";
    
    
    
    
    
    /**
     * Paths ending in ".api" and ".html" both go through the same URLString join; the suffix does
     * not change how the URL is built.
     */
    public static String URL_GB_SDK_STATUS = "/sdk/stats.api";
    
    // 初始化接口
    public static String URL_GB_SDK_PLATFORM = "/sdk/service-init.api";
    
    // 版本检测接口
    public static String URL_GB_SDK_UPDATE = "/sdk/service-updates.api";
    
    // 一个用于下载Base64编码地址对应的图片
    public static String URL_BASE64 = "/sdk/service-base64.api";
    
    // 请求FB取消或确定邀请状态
    public static String URL_INVITE_FACEBOOK = "/sdk/facebook-invite.html";
    
    // 请求支付页面
    public static String URL_GB_SDK_PAY_PAGE = "/sdk/pay.html";
    
    // GP收据验证接口
    public static String URL_GB_SDK_GP_RECEIPT = "/pay/receipt-googleWalletApi.api";
    
    
    
    
    /**
     * Ends with "did=" and already holds its own "?", so a caller appends only the value and must
     * not add another query separator; the nested "?refer=" part is sent as written, without
     * encoding.
     */
    public static String URL_FBWEB = "/login-facebook.html?refer=/sdkapi-token.html?did=";
    public static String URL_START = "/stat.html";
    public static String URL_PREPARE = "/sdk/prepare.html";
    /**
     * Like the others, this path is used as given and is not encoded when joined.
     */
    public static String URL_APPS_INFO = "/sdk/stats-apps.api";
    
    /**Line  用户授权URL*/
    public static String URL_LINE_LOGIN = "/sdk/sign-lineLoginApi.html";
    
    /**Line  用户授权 time line接口*/
    public static String URL_LINE_TIMELINE = "/sdk/line-timeLine.api";
    
    
    /**Line  用户Eamil是否绑定URL*/
    public static String URL_IS_BIND_EMAIL= "/sdk/sign-emailStatus.api";
    
    
    /**
     * Appended by URLString the same way as the other sign-in paths.
     */
    public static String URL_GB_SDK_ADMIN_LOGIN = "/sdk/sign-adminLoginApi.api";

    /** 生成请求完整URL */
    public static String URLString(boolean sdk_Debug, String req)
    {
        // Joins the two strings with no separator added, so req must begin with "/". For example,
        // URLString(false, URL_GB_SDK_LOGOUT) gives URL_SDK followed by "/sdk/sign-out.api".
        // The system property "gbsdk.host" (e.g. a local server stand-in) replaces both hosts.
        if (sdk_Debug)
            return (System.getProperty("gbsdk.host", URL_SDK_DEBUG) + req);
        else
            return (System.getProperty("gbsdk.host", URL_SDK) + req);
    }
}
