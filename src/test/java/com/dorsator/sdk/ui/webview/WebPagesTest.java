/*
 * Drives the SDK's in-game web pages under Robolectric in two ways: by tapping the page bar's
 * buttons, and by calling the page's Java bridge the way its script would. Requests reach the test
 * server held in `server`, which records them. Each test calls initSdk first, and then guestLogin
 * where a page needs a user. `call` hands a JSON message to the WebChromeClient's onJsPrompt and
 * returns what the bridge confirmed. `awaitPageUrl` waits for answers the bridge sends later by
 * loading a javascript: URL. The tests cover navigation, cookies, the back key, the logout and
 * upload bridges with the upload's signature, and calls the bridge refuses.
 */
package com.dorsator.sdk.ui.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.CookieManager;
import android.webkit.JsPromptResult;
import android.webkit.WebView;

import com.dorsator.sdk.GBSDK;
import com.dorsator.sdk.GBSDKListener;
import com.dorsator.sdk.R;
import com.dorsator.sdk.SdkTestBase;
import com.dorsator.sdk.http.URLConnectionHelper;
import com.dorsator.sdk.model.GameModel;
import com.dorsator.sdk.ui.floating.GBFloatMenu;
import com.dorsator.sdk.ui.webview.jsjava.GBCharge;
import com.dorsator.sdk.ui.webview.jsjava.GBConstant;
import com.dorsator.sdk.util.GBOnMultiClickListener;
import com.dorsator.sdk.util.GBSharedPreferences;
import com.dorsator.server.SdkServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.Map;
import java.util.TreeMap;

public class WebPagesTest extends SdkTestBase {

    /**
     * Logs in through the login screen's Guest button, as a player does, and waits for the floating
     * menu that the login builds (its icon downloads would else reach the next test). The bulletin
     * counts as seen before, so that it doesn't open over the game a second after the login; the
     * login buttons' guard against double taps forgets taps of earlier tests.
     */
    public static void guestLogin(Activity activity) {
        GBSharedPreferences.saveTipsTimeStamp(activity, GameModel.getInstance().configModel.tipsUrl);
        try {
            // setLong with a null target works only on a static field, so one reset reaches every
            // listener instance; a renamed or missing field fails the test as an AssertionError
            // instead of silently keeping the old time.
            Field lastClick = GBOnMultiClickListener.class.getDeclaredField("lastClickTime");
            lastClick.setAccessible(true);
            lastClick.setLong(null, 0);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        // The listener's callbacks are not needed: the login's outcome is read from GameModel
        // below.
        GBSDK.getInstance().login(activity, new GBSDKListener() {
        });
        // The login screen is built after login returns, so the Guest button is polled for by its
        // view tag before it is tapped.
        await("login screen", () -> activity.getWindow().getDecorView().findViewWithTag("Guest") != null);
        activity.getWindow().getDecorView().findViewWithTag("Guest").performClick();
        await("guest login", () -> GameModel.getInstance().isLogined);
        await("floating menu", () -> GBFloatMenu.getInstance().mRelativeLayout != null);
    }

    /** Calls the bridge the way the page's script does (prompt) and returns the answer the page reads. */
    public static String call(WebView web, String method, String types, String args) {
        // The no-op receiver is enough: confirm(String) stores the bridge's answer in the result,
        // and getStringResult reads it back.
        JsPromptResult result = new JsPromptResult(r -> {
        });
        // The types and args must already be JSON arrays and the method is not escaped; call(web,
        // "afterLogout", "[]", "[]") sends {"method":"afterLogout","types":[],"args":[]}.
        String message = "{\"method\":\"" + method + "\",\"types\":" + types + ",\"args\":" + args + "}";
        shadowOf(web).getWebChromeClient().onJsPrompt(web, "", message, "", result);
        return result.getStringResult();
    }

    /** Runs the main looper, its clock moving on, until the page's last loaded URL starts with prefix. */
    public static String awaitPageUrl(WebView web, String prefix) {
        await("page url " + prefix, () -> {
            // Each poll moves the clock 50 ms so that delayed main-thread posts run;
            // String.valueOf turns a null URL into "null" so startsWith can't throw.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return String.valueOf(shadowOf(web).getLastLoadedUrl()).startsWith(prefix);
        });
        return shadowOf(web).getLastLoadedUrl();
    }

    @Test
    public void pagesOpenOverTheGameWithCookiesAndBar() {
        Activity activity = initSdk();
        guestLogin(activity);
        // what a login stores on a device (the stand-in's Set-Cookie header isn't read under the JDK)
        GBSharedPreferences.safeCookies(activity, Arrays.asList("gbsdk_token=t1"));
        // Every page URL below is built on the test server's base from this property.
        String host = System.getProperty("gbsdk.host");

        GBSDK.getInstance().showWebView(activity, host + "/sdk/page.html?key=forum");
        WebView web = activity.findViewById(R.id.gb_webview);
        assertEquals(host + "/sdk/page.html?key=forum", shadowOf(web).getLastLoadedUrl());
        // The stored cookie must be given to CookieManager before the load, and it is read back
        // for the page path without its query.
        assertEquals("gbsdk_token=t1", CookieManager.getInstance().getCookie(host + "/sdk/page.html"));
        // the page loads, then follows a link
        shadowOf(web).pushEntryToHistory(host + "/sdk/page.html?key=forum");
        shadowOf(web).pushEntryToHistory(host + "/sdk/page.html?key=user");
        activity.findViewById(R.id.btn_webview_back).performClick();
        assertEquals(host + "/sdk/page.html?key=forum", web.getUrl());
        activity.findViewById(R.id.btn_webview_forward).performClick();
        assertEquals(host + "/sdk/page.html?key=user", web.getUrl());
        activity.findViewById(R.id.btn_webview_refresh).performClick();
        assertEquals(1, shadowOf(web).getReloadInvocations());
        activity.findViewById(R.id.btn_webview_close).performClick();
        // Closing removes the WebView from the activity and clears isShowWebView, so a later page
        // can open.
        assertNull(activity.findViewById(R.id.gb_webview));
        assertFalse(WebViewManager.getInstance().isShowWebView);

        // the back key closes an open page first, and shows no exit dialog
        GBSDK.getInstance().feedback(activity);
        web = activity.findViewById(R.id.gb_webview);
        assertEquals(GameModel.getInstance().getUrlString("feedback"), shadowOf(web).getLastLoadedUrl());
        assertTrue(shadowOf(web).getLastLoadedUrl().contains("key=feedback"));
        // The latest dialog, checked before and after back, shows that the key opened no exit
        // dialog.
        Dialog before = ShadowDialog.getLatestDialog();
        GBSDK.getInstance().backPressed(null);
        assertNull(activity.findViewById(R.id.gb_webview));
        assertSame(before, ShadowDialog.getLatestDialog());

        // the user page's bridge is GBFloat: its afterLogout closes the page and logs out
        boolean[] loggedOut = {false};
        GBSDK.getInstance().setLogoutLister(new GBSDKListener() {
            @Override
            public void logout(boolean flag) {
                loggedOut[0] = flag;
            }
        });
        GBSDK.getInstance().personal(activity);
        web = activity.findViewById(R.id.gb_webview);
        assertTrue(shadowOf(web).getLastLoadedUrl().contains("key=user"));
        // A bridge method that returns nothing is answered with code 200 and a null result.
        assertEquals("{\"code\":200,\"result\":null}", call(web, "afterLogout", "[]", "[]"));
        assertNull(activity.findViewById(R.id.gb_webview));
        // The logout callback comes after the page has closed, so it is awaited; the sign-out
        // request must also reach the server.
        await("logout", () -> loggedOut[0]);
        assertTrue(server.requests.stream().anyMatch(r -> r.path.equals("/sdk/sign-out.api")));

        GBSDK.getInstance().bulletin(activity);
        // The bulletin has its own WebView and close button, apart from gb_webview.
        WebView bulletin = activity.findViewById(R.id.gb_tips_webview);
        assertEquals(GameModel.getInstance().configModel.tipsUrl, shadowOf(bulletin).getLastLoadedUrl());
        assertTrue(shadowOf(bulletin).getLastLoadedUrl().startsWith(host + "/sdk/bulletin.html"));
        activity.findViewById(R.id.btn_tips_webview_close).performClick();
        assertNull(activity.findViewById(R.id.gb_tips_webview));
    }

    @Test
    public void pageUploadsPickedImage() throws Exception {
        Activity activity = initSdk();
        guestLogin(activity);
        GBSDK.getInstance().showWebView(activity, System.getProperty("gbsdk.host") + "/sdk/page.html?key=feedback");
        WebView web = activity.findViewById(R.id.gb_webview);

        // a cancelled pick uploads and answers nothing, and the page can ask again
        assertEquals("{\"code\":200,\"result\":null}", call(web, "uploadImage", "[\"string\",\"function\"]", "[\"feedback\",1]"));
        // Reading the picker request also takes it off the shadow's queue, so the second request
        // below is read on its own.
        assertNotNull(shadowOf(activity).getNextStartedActivityForResult());
        String page = shadowOf(web).getLastLoadedUrl();
        GBSDK.getInstance().onActivityResult(GBConstant.GB_WEBVIEW_UPLOAD_REQUESTCODE, Activity.RESULT_CANCELED, null);
        // The sleep gives any background upload time to finish, and the idle runs its posts; an
        // unchanged URL shows that no answer was loaded into the page.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(page, shadowOf(web).getLastLoadedUrl());

        assertEquals("{\"code\":200,\"result\":null}", call(web, "uploadImage", "[\"string\",\"function\"]", "[\"feedback\",2]"));
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());
        assertEquals(GBConstant.GB_WEBVIEW_UPLOAD_REQUESTCODE, picker.requestCode);

        File image = new File(activity.getCacheDir(), "shot.png");
        // The file's three bytes are never checked; only the picked file's name reaches the
        // upload.
        Files.write(image.toPath(), new byte[]{1, 2, 3});
        GBSDK.getInstance().onActivityResult(GBConstant.GB_WEBVIEW_UPLOAD_REQUESTCODE, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(image)));
        String answer = awaitPageUrl(web, "javascript:window._gbcb&&_gbcb[2]&&_gbcb[2](\"200\",");
        assertTrue(answer.contains("Upload success"));

        // findFirst().get() fails the test if no upload request reached the server.
        SdkServer.Request upload = server.requests.stream().filter(r -> r.path.equals("/sdk/service-upload.api")).findFirst().get();
        assertEquals("feedback", upload.fields.get("info"));
        assertEquals("shot.png", upload.fields.get("upload"));
        // The TreeMap copy sorts the fields and keeps removals off the recorded request; the
        // signature and the file part are left out of what is signed.
        Map<String, String> signed = new TreeMap<>(upload.fields);
        String signature = signed.remove("signature");
        signed.remove("upload");
        assertEquals(URLConnectionHelper.makeSign(signed), signature);
        assertEquals(GameModel.getInstance().userModel.uid, signed.get("uid"));
    }

    @Test
    public void bridgeRefusesWrongCallsAndConvertsArguments() {
        Activity activity = initSdk();
        // The pay page's bridge is GBCharge under the name GBSDK, so only GBCharge's methods can
        // be called.
        WebViewManager.getInstance().loadWithUrl(activity, System.getProperty("gbsdk.host") + "/sdk/pay.html", "GBSDK", GBCharge.class);
        WebView web = activity.findViewById(R.id.gb_webview);
        // A call is matched by name, argument count and argument types, and every mismatch is
        // answered with code 500 "no method …" rather than thrown.
        String[] refused = {
                call(web, "uploadImage", "[\"string\",\"function\"]", "[\"x\",1]"), // GBFloat's, not the pay page's
                call(web, "closeWindow", "[\"string\"]", "[\"x\"]"), // one argument too many
                call(web, "onChargeSuccess", "[\"number\"]", "[7]"),
                call(web, "setHidePayPage", "[\"string\"]", "[\"true\"]"),
                call(web, "setHidePayPage", "[\"null\"]", "[null]"), // null for a boolean
                call(web, "callLanreVan", "[\"string\",\"string\"]", "[\"{}\",\"f\"]")}; // no function
        for (String answer : refused) {
            // The answer is also the failure message, so a wrong answer shows in the report.
            assertTrue(answer, answer.startsWith("{\"code\":500,\"result\":\"no method "));
        }
        assertEquals("{\"code\":200,\"result\":null}", call(web, "setHidePayPage", "[\"boolean\"]", "[true]"));
        // A null argument passes here, where setHidePayPage's boolean refused it above.
        assertEquals("{\"code\":200,\"result\":null}", call(web, "setTopupResult", "[\"null\"]", "[null]"));
        // an exception in the method is answered, not thrown into the page
        GBSDK.getInstance().setLogoutLister(null);
        // With no logout listener, afterLogout throws a NullPointerException, and the bridge
        // answers it as code 500 with the exception's text.
        assertTrue(call(web, "afterLogout", "[]", "[]").startsWith("{\"code\":500,\"result\":\"java.lang.NullPointerException"));
        // a prompt that is no bridge call is left to the page
        JsPromptResult result = new JsPromptResult(r -> {
        });
        // Returning false leaves the prompt to the WebView's own handling.
        assertFalse(shadowOf(web).getWebChromeClient().onJsPrompt(web, "", "Your name?", "", result));
        assertTrue(WebViewManager.getInstance().isShowWebView);
    }
}
