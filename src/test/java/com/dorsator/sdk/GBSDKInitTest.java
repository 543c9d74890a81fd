/*
 * Tests GBSDK's start-up against the test server. They check that the config answer fills
 * ConfigModel and starts the trackers and Google billing. They check that update answers are
 * compared with the installed version and offered in a dialog. They also cover config blocks left
 * out of an answer, which start nothing and keep earlier lists, and a failed config fetch, which
 * is retried. Each test steers the server's answers through server.data properties before the call
 * that reads them, on top of SdkTestBase's fresh server and cleared singletons.
 */
package com.dorsator.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;

import com.appsflyer.AppsFlyerLib;
import com.dorsator.sdk.http.request.GBHttpUpdateRequest;
import com.dorsator.sdk.model.ConfigModel;
import com.dorsator.sdk.model.GameModel;
import com.dorsator.sdk.pay.GBGoogleIAPManager;
import com.dorsator.sdk.util.alert.GBDialog;
import com.dorsator.sdk.util.log.GBLog;
import com.xindong.tyrantdb.TyrantdbGameTracker;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;

public class GBSDKInitTest extends SdkTestBase {
    private ConfigModel config;

    @Before
    public void clearTrackers() {
        // Superclass @Before methods run first, so this is the config of the GameModel created
        // after SdkTestBase cleared the old one.
        config = GameModel.getInstance().configModel;
        // The trackers record their calls in static lists that outlive a test, so the lists are
        // emptied before each one.
        AppsFlyerLib.events.clear();
        TyrantdbGameTracker.events.clear();
    }

    @After
    public void logOff() {
        // GBLog's switch is static, so a test that turns logging on would leave it on for the next
        // test without this reset.
        GBLog.init(false, "GBSDK");
    }

    @Test
    public void initFillsTheConfigStartsItsServicesAndOffersTheUpdate() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        GBSDK.getInstance().initSDK(activity, "1001", "secret", "en", false);
        // Config success alone is not enough: the tracker inits carry the key and app id read from
        // that config, and are awaited too.
        await("config and its services", () -> config.isConfigSuccess
                && AppsFlyerLib.events.contains("init stand-in-appsflyer-dev-key")
                && TyrantdbGameTracker.events.contains("init stand-in-tapdb-app-id google null false"));
        assertEquals(Arrays.asList("Guest", "GameBegin", "Facebook", "GooglePlay", "Line", "Twitter"), config.loginTypeList);
        assertEquals(new Rect(0, 40, 0, 0), config.marginRect);
        assertEquals(server.data.getProperty("config.google.base64"), config.googleBase64);
        assertTrue(GBGoogleIAPManager.getInstance().mHelper != null);
        assertEquals("stand-in-lanrevan-product", config.lanreVanProductId);
        assertEquals(Arrays.asList("gems_100", "gems_500"), config.productList);
        assertTrue(config.isTestUser("100001"));
        // The bulletin URL is the configured host plus the page path and the server's timestamp.
        assertEquals(System.getProperty("gbsdk.host") + "/sdk/bulletin.html?timestamp=1700000000", config.tipsUrl);
        assertEquals("en", GameModel.getInstance().language);
        assertEquals("1.0", GameModel.getInstance().gameVersion);

        // The server's default update answer makes initSDK offer an update.
        await("update dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("New version", shadowOf(dialog).getTitle().toString());
        assertEquals("Later", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertDownloadOpened(activity);
    }

    private void assertDownloadOpened(Activity activity) {
        // peek leaves the started intent in place for getNextStartedActivity, which then consumes
        // it.
        await("download", () -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent download = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals(System.getProperty("gbsdk.host") + "/sdk/download.html", download.getDataString());
    }

    /** Asks for the update and waits until its answer was read (it logs "jsonString" after). */
    private static void checkUpdate(Activity activity, int answers) {
        new GBHttpUpdateRequest().request(activity);
        // ShadowLog keeps every line of the test, so answers is a running count: the answer at
        // init is 1, the first call here waits for 2.
        await("update answer", () -> ShadowLog.getLogs().stream().filter(l -> l.msg.startsWith("jsonString")).count() == answers);
        // The looper is idled once more so that a dialog raised by the answer is showing before
        // the caller looks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void updateComparesVersionsPartByPartAndForceTwoIsOkOnly() {
        // The installed version is 1.9 on both sides at first, so the answer at init offers
        // nothing.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.9";
        server.data.setProperty("update.version", "1.9");
        // Logging must be on: the answers are detected by their "jsonString" log line.
        GBSDK.getInstance().log();
        Activity activity = initSdk();
        await("update answer at init", () -> ShadowLog.getLogs().stream().anyMatch(l -> l.msg.startsWith("jsonString")));
        server.data.setProperty("update.version", "1.9.0");
        checkUpdate(activity, 2);
        // Compared part by part, 1.10 is newer than 1.9, since 10 > 9, while a string comparison
        // would put it first.
        server.data.setProperty("update.version", "1.10");
        server.data.setProperty("update.force", "0");
        checkUpdate(activity, 3);
        // Neither 1.9.0, which equals 1.9 part by part, nor 1.10 with force 0 raised a dialog.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        server.data.setProperty("update.force", "2");
        checkUpdate(activity, 4);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // With force 2 the "Later" button is hidden and OK opens the download yet leaves the
        // dialog up.
        assertEquals(View.GONE, dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertDownloadOpened(activity);
        assertTrue("force 2 keeps the dialog open", dialog.isShowing());

        // A one-element array lets the anonymous listener, which can only capture effectively
        // final locals, record the button.
        int[] pressed = {0};
        // Contrast with force 2: with false here, pressing OK reports the button and closes the
        // dialog.
        GBDialog.dialog(activity, "t", "m", "OK", false, new GBSDKListener() {
            @Override
            public void message(int which) {
                pressed[0] = which;
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(AlertDialog.BUTTON_POSITIVE, pressed[0]);
        assertFalse("false closes it", dialog.isShowing());
    }

    @Test
    public void absentBlocksStartNothingAndKeepEarlierLists() {
        // The server leaves these blocks out of its config answer; with no margin block the margin
        // stays zero.
        server.data.setProperty("config.omit", "AppsFlyer,tyrantdb,google,margin");
        Activity activity = initSdk();
        assertEquals(new Rect(0, 0, 0, 0), config.marginRect);
        // Any tracker start posted to the looper gets to run before the checks that nothing
        // started.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(config.appsFlyerDevKey);
        assertNull(config.tapdbAppId);
        assertNull(config.googleBase64);
        assertNull(GBGoogleIAPManager.getInstance().mHelper);
        assertTrue(AppsFlyerLib.events.isEmpty() && TyrantdbGameTracker.events.isEmpty());

        server.data.setProperty("config.omit", "loginList,productIdSet,testUsers");
        // Without this reset the await below would pass at once on the first answer's flag.
        config.isConfigSuccess = false;
        GBSDK.getInstance().initSDK(activity, "1001", "secret", false);
        await("second config", () -> config.isConfigSuccess);
        // The second answer lacks these lists, so the six login types, the products and the test
        // user come from the first answer.
        assertEquals(6, config.loginTypeList.size());
        assertEquals(Arrays.asList("gems_100", "gems_500"), config.productList);
        assertTrue(config.isTestUser("100001"));
    }

    @Test
    public void failedConfigFetchIsRetriedAfterFiveSeconds() {
        server.data.setProperty("config.copyrightIssue", "not a number");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        GBSDK.getInstance().initSDK(activity, "1001", "secret", false);
        await("failure toast", () -> "Can't to connect to the server...".equals(ShadowToast.getTextOfLatestToast()));
        server.data.setProperty("config.copyrightIssue", "0");
        // SystemClock here is Robolectric's clock, which moves only as the looper is idled
        // forward.
        long failed = SystemClock.uptimeMillis();
        long requests = configRequests();
        await("retry", () -> {
            // Each pass advances the clock by 500 ms, so the retry posted with a delay fires after
            // about ten passes.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            return config.isConfigSuccess;
        });
        assertTrue(SystemClock.uptimeMillis() - failed >= 5000);
        // Exactly one more config request reached the server: the retry.
        assertEquals(requests + 1, configRequests());
    }

    private long configRequests() {
        // Counts the config fetches the server has seen so far in this test.
        return server.requests.stream().filter(r -> r.path.equals("/sdk/service-config.api")).count();
    }
}
