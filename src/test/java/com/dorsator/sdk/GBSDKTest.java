/*
 * Tests GBSDK's back key handling and a set of small calls. The back key test covers the two
 * backPressed forms before and after init, with a page open and without one. The other test opens
 * the store page, reports the market in stats, turns logging on, logs in as guest and hands a
 * billing activity result on to Google billing. Both run against SdkTestBase's test server with
 * the singletons cleared.
 */
package com.dorsator.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.CheckBox;

import com.android.vending.billing.StubBillingService;
import com.dorsator.sdk.pay.GBGoogleIAPManager;
import com.dorsator.sdk.util.log.GBLog;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

public class GBSDKTest extends SdkTestBase {
    /** The back key does nothing before init, closes an open page, else asks to exit; "no" keeps the game. */
    @Test
    public void backKeyClosesPageElseAsksToExit() {
        GBSDK sdk = GBSDK.getInstance();
        List<Boolean> exits = new ArrayList<>();
        GBSDKListener listener = new GBSDKListener() {
            @Override
            public void message(boolean flag) {
                exits.add(flag);
            }
        };
        sdk.backPressed(listener);
        sdk.backPressed("", "Leave?", "Yes", "No", listener);
        // Before initSDK neither form of backPressed shows a dialog.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // With force 0 the update answer raises no dialog at init, so the latest dialog stays null
        // for the checks below.
        server.data.setProperty("update.force", "0");
        Activity activity = initSdk();
        sdk.showWebView(activity, "http://127.0.0.1/page");
        assertNotNull(activity.findViewById(R.id.gb_webview));
        // With a page open, the first back press only closes it.
        sdk.backPressed(listener);
        assertNull(activity.findViewById(R.id.gb_webview));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        sdk.backPressed(listener);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.gb_exit_game), shadowOf(dialog).getMessage().toString());
        // The exit choice sits on the negative button and "no" on the positive one.
        assertEquals(activity.getString(R.string.gb_exit_OK), dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        assertEquals(activity.getString(R.string.gb_exit_NO), dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        sdk.backPressed("", "Leave?", "Yes", "No", listener);
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Leave?", shadowOf(dialog).getMessage().toString());
        assertEquals("No", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());
        assertTrue(exits.isEmpty());
    }

    /** goGooglePlay, setMarket, log, isLogined, and onActivityResult's code 18 to Google billing. */
    @Test
    public void smallCalls() throws Exception {
        GBSDK sdk = GBSDK.getInstance();
        Activity activity = initSdk();
        sdk.goGooglePlay(activity);
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("http://play.google.com/store/apps/details?id=" + activity.getPackageName(), store.getDataString());

        sdk.setMarket("taptap");
        // Logging is switched off first, so only sdk.log() can account for the GBSDK lines checked
        // below.
        GBLog.init(false, "GBSDK");
        sdk.log();
        // Clearing leaves only the lines logged from track onward.
        ShadowLog.clear();
        sdk.track("market");
        await("stats", () -> !server.stats.isEmpty());
        // The first stats record carries the market set earlier.
        assertEquals("taptap", server.stats.get(0).get("market"));
        assertFalse(ShadowLog.getLogsForTag("GBSDK").isEmpty());

        assertFalse(sdk.isLogined());
        sdk.login(activity, null);
        assertTrue(((CheckBox) activity.findViewById(R.id.gb_sdk_islog)).isChecked());
        Thread.sleep(500); // the login buttons ignore a tap within 500 ms of the last one
        activity.getWindow().getDecorView().findViewWithTag("Guest").performClick();
        await("login", sdk::isLogined);

        WebView page = new WebView(activity);
        // Billing is set up asynchronously after init, once the service bound in SdkTestBase
        // answers.
        await("billing set up", () -> GBGoogleIAPManager.getInstance().mHelper != null);
        GBGoogleIAPManager.getInstance().buy(page, "gems_100", "", "done()");
        await("purchase screen", () -> {
            // Each call consumes one started entry, so the loop waits until it meets the request
            // for code 18.
            IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
            return started != null && started.requestCode == 18;
        });
        // Code 18 is routed to Google billing; the unpaid, cancelled result makes the page run its
        // callback as a javascript: URL.
        sdk.onActivityResult(18, Activity.RESULT_CANCELED, StubBillingService.unpaidResult());
        assertEquals("javascript:done()", shadowOf(page).getLastLoadedUrl());
    }
}
