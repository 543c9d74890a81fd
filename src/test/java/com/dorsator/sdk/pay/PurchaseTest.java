/*
 * Drives the SDK's pay flow end to end. GBSDK.buy opens a signed pay page in a WebView, and the
 * tests call its JavaScript bridge methods through WebPagesTest.call. Google Play purchases go
 * through a stub billing service and reach the SDK through onActivityResult with request code 18.
 * Each one is checked against an RSA key set in configModel.googleBase64. The tests assert the
 * receipts posted to the test server, the consumed purchase tokens, tracker events, page
 * callbacks, and the messages sent back to Unity. A buy opens a page only after login and
 * serverInfo, which is why payPage does those steps first.
 */
package com.dorsator.sdk.pay;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;

import com.android.vending.billing.StubBillingService;
import com.appsflyer.AppsFlyerLib;
import com.dorsator.sdk.GBSDK;
import com.dorsator.sdk.GBSDKListener;
import com.dorsator.sdk.R;
import com.dorsator.sdk.SdkTestBase;
import com.dorsator.sdk.http.URLConnectionHelper;
import com.dorsator.sdk.model.GameModel;
import com.dorsator.sdk.ui.webview.WebPagesTest;
import com.dorsator.unitysdk.GBSDKActivity;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.time.Duration;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Collectors;

public class PurchaseTest extends SdkTestBase {
    /**
     * The bridge's reply to a call that was accepted.
     */
    private static final String OK = "{\"code\":200,\"result\":null}";
    /**
     * Declares the argument types of a three-argument bridge call: product, order and page
     * callback.
     */
    private static final String WALLET = "[\"string\",\"string\",\"string\"]";

    /** Google Play's billing stand-in set to paid: a purchase handed to it is owned until consumed. */
    public static class PaidBilling extends StubBillingService {
        /**
         * Adds a purchase to the stub's owned list as sku, data, signature and token. consumed()
         * prints the consumed tokens, for example "[tok1]".
         */
        void own(String sku, String data, String signature, String token) {
            owned.add(new String[]{sku, data, signature, token});
        }

        String consumed() {
            return consumed.toString();
        }
    }

    /**
     * Signs the purchase JSON the way Google Play does, with SHA1withRSA and Base64, so a check
     * against the matching public key passes.
     */
    private static String sign(KeyPair keys, String data) throws Exception {
        Signature signature = Signature.getInstance("SHA1withRSA");
        signature.initSign(keys.getPrivate());
        signature.update(data.getBytes(UTF_8));
        return Base64.getEncoder().encodeToString(signature.sign());
    }

    /**
     * Generates a new key pair on every call. Signing with keys() inside a test therefore uses a
     * key that does not match the one installed in the config.
     */
    private static KeyPair keys() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        return generator.generateKeyPair();
    }

    /** Google Play's answer to a paid purchase. */
    private static Intent paid(String data, String signature) {
        return new Intent().putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA", data)
                .putExtra("INAPP_DATA_SIGNATURE", signature);
    }

    /**
     * Builds a purchase JSON whose developerPayload carries the order id. The SDK matches that
     * payload against the order being bought.
     */
    private static String purchase(String sku, String payload, String token) {
        return "{\"orderId\":\"GPA.1\",\"packageName\":\"com.dorsator.sdk\",\"productId\":\"" + sku
                + "\",\"purchaseTime\":1,\"purchaseState\":0,\"developerPayload\":\"" + payload + "\",\"purchaseToken\":\"" + token + "\"}";
    }

    /** The pay page's GoogleWallet call, up to Google Play's purchase screen (request code 18). */
    private static void googleWallet(Activity activity, WebView page, String sku, String order, String onBuy) {
        // The previous request is kept so that the wait can detect a new purchase screen by
        // identity.
        ShadowActivity.IntentSenderRequest before = shadowOf(activity).getLastIntentSenderRequest();
        assertEquals(OK, WebPagesTest.call(page, "GoogleWallet", WALLET, "[\"" + sku + "\",\"" + order + "\",\"" + onBuy + "\"]"));
        await("purchase screen", () -> shadowOf(activity).getLastIntentSenderRequest() != before);
        assertEquals(18, shadowOf(activity).getLastIntentSenderRequest().requestCode);
    }

    /**
     * Only posts to the Google receipt endpoint count. Their form fields carry status and
     * purchaseData.
     */
    private List<Map<String, String>> receipts() {
        return server.requests.stream().filter(r -> r.path.equals("/pay/receipt-googleWalletApi.api"))
                .map(r -> r.fields).collect(Collectors.toList());
    }

    private static void serverInfo() {
        HashMap<String, String> info = new HashMap<>();
        info.put("serverId", "s1");
        info.put("roleId", "r1");
        GBSDK.getInstance().serverInfo(info);
    }

    /** A logged-in player with a server, on the pay page of gems_100. */
    private static WebView payPage(Activity activity) {
        WebPagesTest.guestLogin(activity);
        serverInfo();
        GBSDK.getInstance().buy(activity, "gems_100", "cb1", null);
        return activity.findViewById(R.id.gb_webview);
    }

    /** The same, with Google Play's purchases checked against the public key of keys. */
    private static WebView payPage(Activity activity, KeyPair keys) {
        // The public key must be set before the page opens, because purchases are verified against
        // it.
        GameModel.getInstance().configModel.googleBase64 = Base64.getEncoder().encodeToString(keys.getPublic().getEncoded());
        return payPage(activity);
    }

    @Test
    public void buyOpensSignedPayPageWhosCallsReachTheGame() {
        Activity activity = initSdk();
        String[] heard = {null};
        GBSDKListener listener = new GBSDKListener() {
            @Override
            public void purchase(boolean flag, String message) {
                heard[0] = flag + " " + message;
            }
        };
        // A buy before login opens nothing, and a buy after login but without serverInfo also
        // opens no page.
        GBSDK.getInstance().buy(activity, "gems_100", "cb1", listener);
        WebPagesTest.guestLogin(activity);
        GBSDK.getInstance().buy(activity, "gems_100", "cb1", listener);
        assertNull(activity.findViewById(R.id.gb_webview));
        serverInfo();
        GBSDK.getInstance().buy(activity, "gems_100", "cb1", listener);
        WebView page = activity.findViewById(R.id.gb_webview);
        Uri url = Uri.parse(shadowOf(page).getLastLoadedUrl());
        assertEquals("/sdk/pay.html", url.getPath());
        // A TreeMap orders the parameters by key, which is the order the signature is computed
        // over.
        Map<String, String> signed = new TreeMap<>();
        for (String name : url.getQueryParameterNames()) {
            signed.put(name, url.getQueryParameter(name));
        }
        assertEquals(GameModel.getInstance().userModel.uid, signed.get("uid"));
        assertEquals("s1 gems_100 1 cb1", signed.get("serverId") + " " + signed.get("productId") + " " + signed.get("quantity") + " " + signed.get("callback"));
        String signature = signed.remove("signature");
        assertEquals(URLConnectionHelper.makeSign(signed), signature);

        // Cleared so that only the events from the charge calls below are checked.
        AppsFlyerLib.events.clear();
        assertEquals(OK, WebPagesTest.call(page, "onChargeRequest", "[\"string\",\"string\",\"string\",\"string\",\"string\",\"string\"]",
                "[\"T1\",\"gems_100\",\"Gems\",\"4.99\",\"USD\",\"cb1\"]"));
        assertTrue(AppsFlyerLib.events.contains("gb_Android_purchase_request {gb_Android_purchase_request=T1}"));
        assertEquals(OK, WebPagesTest.call(page, "onChargeSuccess", "[\"string\"]", "[\"T1\"]"));
        assertTrue(AppsFlyerLib.events.contains("af_purchase {af_content_id=gems_100, af_currency=USD, af_revenue=4.99}"));
        // onChargeSuccess is passed on to the listener of the buy that opened the page.
        assertEquals("true purchase success", heard[0]);
        assertEquals(OK, WebPagesTest.call(page, "closeWindow", "[]", "[]"));
        assertNull(activity.findViewById(R.id.gb_webview));

        // a later buy that opens no page (no server yet) hears nothing when another page closes
        GameModel.getInstance().serverId = null;
        // With serverId cleared, this buy opens no page and must not register cb9's listener.
        // Closing the unrelated feedback page therefore leaves the earlier success message
        // unchanged.
        GBSDK.getInstance().buy(activity, "gems_100", "cb9", listener);
        GBSDK.getInstance().showWebView(activity, System.getProperty("gbsdk.host") + "/sdk/page.html?key=feedback");
        activity.findViewById(R.id.btn_webview_close).performClick();
        assertEquals("true purchase success", heard[0]);
        serverInfo();

        // from Unity: a failed charge, then a closed page, come back as BuyCallback
        PrintStream out = System.out;
        // Unity messages are printed to System.out, so output is captured and the original stream
        // is restored in finally.
        ByteArrayOutputStream unity = new ByteArrayOutputStream();
        System.setOut(new PrintStream(unity, true));
        try {
            UnityPlayer.currentActivity = activity;
            GBSDKActivity.getInstance().buy("Shop", "gems_500", "cb2");
            // The Unity buy posts its work to the main thread; idling the looper lets the pay page
            // open before it is looked up.
            shadowOf(Looper.getMainLooper()).idle();
            page = activity.findViewById(R.id.gb_webview);
            assertEquals(OK, WebPagesTest.call(page, "onChargeFailed", "[\"string\",\"string\"]", "[\"T2\",\"declined\"]"));
            activity.findViewById(R.id.btn_webview_close).performClick();
            GBSDKActivity.getInstance().buy("Shop", "gems_500", "cb3");
            shadowOf(Looper.getMainLooper()).idle();
            activity.findViewById(R.id.btn_webview_close).performClick();
        } finally {
            System.setOut(out);
        }
        assertTrue(AppsFlyerLib.events.contains("gb_Android_purchase_failed {gb_Android_purchase_failed=T2}"));
        // The failed charge reports its own message, while closing the page with no outcome
        // reports "User Cancel".
        assertEquals(Arrays.asList("UnitySendMessage Shop.BuyCallback({\"message\":\"declined\",\"isSuccess\":false})",
                "UnitySendMessage Shop.BuyCallback({\"message\":\"User Cancel\",\"isSuccess\":false})"),
                unity.toString().lines().filter(l -> l.startsWith("UnitySendMessage")).collect(Collectors.toList()));

        // the pay page's account calls: bind opens the bind screen (no Guest), logout logs out
        GBSDK.getInstance().buy(activity, "gems_100", "cb4", listener);
        page = activity.findViewById(R.id.gb_webview);
        // webBinding shows the bind screen, which has a GameBegin view but no Guest option.
        assertEquals(OK, WebPagesTest.call(page, "webBinding", "[]", "[]"));
        assertNotNull(activity.getWindow().getDecorView().findViewWithTag("GameBegin"));
        assertNull(activity.getWindow().getDecorView().findViewWithTag("Guest"));
        GBSDK.getInstance().setLogoutLister(null);
        assertEquals(OK, WebPagesTest.call(page, "afterLogout", "[]", "[]"));
        assertFalse(GameModel.getInstance().isLogined);
        await("logout", () -> server.requests.stream().anyMatch(r -> r.path.equals("/sdk/sign-out.api")));
    }

    @Test
    public void googleWalletUnpaidRunsThePageCallbackOnly() {
        Activity activity = initSdk();
        WebView page = payPage(activity);
        googleWallet(activity, page, "gems_100", "T7", "onBuy()");
        // A cancelled result still runs the page's callback, but nothing is sent to the receipt
        // endpoint.
        GBSDK.getInstance().onActivityResult(18, Activity.RESULT_CANCELED, StubBillingService.unpaidResult());
        assertEquals("javascript:onBuy()", shadowOf(page).getLastLoadedUrl());
        assertTrue(receipts().isEmpty());
    }

    @Test
    public void googleWalletPaidIsReportedThenConsumed() throws Exception {
        PaidBilling billing = registerBilling(PaidBilling.class);
        KeyPair keys = keys();
        Activity activity = initSdk();
        WebView page = payPage(activity, keys);
        googleWallet(activity, page, "gems_100", "T7", "onBuy()");
        String data = purchase("gems_100", "T7", "tok1");
        billing.own("gems_100", data, sign(keys, data), "tok1");
        // The paid result carries the same data and signature that the billing stub owns, so a
        // later query and consume find it.
        GBSDK.getInstance().onActivityResult(18, Activity.RESULT_OK, paid(data, sign(keys, data)));

        WebPagesTest.awaitPageUrl(page, "javascript:onBuy()");
        List<Map<String, String>> receipts = receipts();
        // Two receipts are posted in this order: first status -2, then status 1 with the full
        // purchase data. The token is consumed only after that.
        assertEquals("-2 1", receipts.get(0).get("status") + " " + receipts.get(1).get("status"));
        assertEquals(data, receipts.get(1).get("purchaseData"));
        assertEquals("[tok1]", billing.consumed());
    }

    /**
     * Statuses are sorted because receipts from the query and the consume may arrive in either
     * order.
     */
    private String statuses() {
        return receipts().stream().map(r -> r.get("status")).sorted().collect(Collectors.joining(" "));
    }

    @Test
    public void productAlreadyOwnedIsReportedAndConsumedNotBoughtAgain() throws Exception {
        PaidBilling billing = registerBilling(PaidBilling.class);
        KeyPair keys = keys();
        Activity activity = initSdk();
        WebView page = payPage(activity, keys);
        String data = purchase("gems_100", "T6", "tok0");
        billing.own("gems_100", data, sign(keys, data), "tok0");
        // The product is already owned under order T6, so the call reports and consumes that
        // purchase instead of opening the purchase screen.
        assertEquals(OK, WebPagesTest.call(page, "GoogleWallet", WALLET, "[\"gems_100\",\"T7\",\"onBuy()\"]"));
        await("consumed", () -> {
            // Each poll advances the main looper by 500 ms so that delayed tasks posted by the
            // billing flow can run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            return billing.consumed().equals("[tok0]") && receipts().size() >= 3;
        });
        // The extra wait and idle let any late receipt arrive, so the exact status list below
        // would also catch an extra one.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("-2 -2 1", statuses()); // the first query's report, the reissue query's, the consume
        assertNull(shadowOf(activity).getLastIntentSenderRequest());
    }

    @Test
    public void purchaseOwnedBeforeABuyIsConsumedOnceTheBuyEnds() throws Exception {
        PaidBilling billing = registerBilling(PaidBilling.class);
        KeyPair keys = keys();
        Activity activity = initSdk();
        WebView page = payPage(activity, keys);
        String data = purchase("gems_500", "T6", "tok0");
        billing.own("gems_500", data, sign(keys, data), "tok0");
        googleWallet(activity, page, "gems_100", "T7", "onBuy()");
        // Waits until the server has answered for the owned T6 purchase, so that its consume is
        // still pending when the buy is cancelled.
        await("server's answer for the owned one", () -> ShadowLog.getLogsForTag("GBGoogleIAPManager").stream()
                .anyMatch(l -> l.msg.equals("topupId = T6")));
        GBSDK.getInstance().onActivityResult(18, Activity.RESULT_CANCELED, StubBillingService.unpaidResult());
        await("consumed", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            return billing.consumed().equals("[tok0]");
        });
    }

    @Test
    public void purchaseIsReportedOnlyWhenSignedForThisOrderAndProduct() throws Exception {
        KeyPair keys = keys();
        Activity activity = initSdk();
        WebView page = payPage(activity, keys);

        // signed with another key: IabHelper refuses it, the page hears the failure
        googleWallet(activity, page, "gems_100", "T7", "onBuy(1)");
        String data = purchase("gems_100", "T7", "tok1");
        // keys() makes a new pair here, so the signature does not match the configured key. The
        // page callback then runs as for a failure.
        GBSDK.getInstance().onActivityResult(18, Activity.RESULT_OK, paid(data, sign(keys(), data)));
        assertEquals("javascript:onBuy(1)", shadowOf(page).getLastLoadedUrl());

        // the developer payload of another order: nothing is reported
        googleWallet(activity, page, "gems_100", "T8", "onBuy(2)");
        // The data's payload is T7 while the order is T8, so the purchase is dropped: no receipt
        // is sent and the page callback is not run.
        GBSDK.getInstance().onActivityResult(18, Activity.RESULT_OK, paid(data, sign(keys, data)));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("javascript:onBuy(1)", shadowOf(page).getLastLoadedUrl());
        assertTrue(receipts().isEmpty());

        // another product than asked: receipt status "0" without the purchase
        googleWallet(activity, page, "gems_100", "T9", "onBuy(3)");
        // The purchase is for gems_500 while gems_100 was asked. The receipt is sent with status 0
        // and an empty purchaseData.
        data = purchase("gems_500", "T9", "tok2");
        GBSDK.getInstance().onActivityResult(18, Activity.RESULT_OK, paid(data, sign(keys, data)));
        await("receipt", () -> receipts().size() == 1);
        assertEquals("0", receipts().get(0).get("status"));
        assertEquals("", receipts().get(0).get("purchaseData"));
    }

    @Test
    public void lanreVanAsksPermissionsThenPaysByThePagesMethod() {
        Activity activity = initSdk();
        WebView page = payPage(activity);
        // The JSON's quotes are escaped twice because it is embedded as a string inside the JSON
        // argument array.
        String json = "{\\\"method\\\":\\\"payBySMS\\\",\\\"transactionId\\\":\\\"L1\\\",\\\"currency\\\":\\\"THB\\\",\\\"price\\\":\\\"30\\\",\\\"propsName\\\":\\\"Gems\\\"}";
        // The 3 is the page's callback index, used later as _gbcb[3].
        assertEquals(OK, WebPagesTest.call(page, "callLanreVan", "[\"string\",\"function\"]", "[\"" + json + "\",3]"));
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertEquals(102, asked.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.SEND_SMS, Manifest.permission.READ_PHONE_STATE}, asked.requestedPermissions);

        // Both the shadow app's grant and the result passed to the SDK are needed, because the SDK
        // is called directly with request code 102.
        shadowOf(app).grantPermissions(asked.requestedPermissions);
        GBSDK.getInstance().onRequestPermissionsResult(activity, 102, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        // The page callback receives 603 and "User cancel". The log check then shows that payBySMS
        // ran exactly once with the order's fields.
        WebPagesTest.awaitPageUrl(page, "javascript:window._gbcb&&_gbcb[3]&&_gbcb[3](603,\"User cancel\")");
        assertEquals(1, ShadowLog.getLogsForTag("LanreVan").stream().filter(l -> l.msg.startsWith("payBySMS L1 30 THB 0 Gems")).count());
    }
}
