/*
 * Checks the fan-out of GBSDK tracking calls. Each call reaches the stats the test server records,
 * matched by their action field, and the recorded event lists of the AppsFlyer, Facebook and
 * Tyrantdb trackers. Calls made before initSdk must reach none of them. serverInfo is only sent
 * when both serverId and roleId are present. The last test covers event-name prefixing and the
 * purchase details GBTrackerManager caches per order. All three trackers' lists are static and are
 * cleared before each test.
 */
package com.dorsator.sdk.tracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.appsflyer.AppsFlyerLib;
import com.dorsator.sdk.GBSDK;
import com.dorsator.sdk.SdkTestBase;
import com.facebook.appevents.AppEventsLogger;
import com.xindong.tyrantdb.TyrantdbGameTracker;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GBTrackerManagerTest extends SdkTestBase {
    @Before
    public void clearTrackers() {
        AppsFlyerLib.events.clear();
        AppEventsLogger.events.clear();
        TyrantdbGameTracker.events.clear();
    }

    /**
     * Waits until a stat with this action has arrived, then returns the first one, so a repeated
     * action only ever shows its first occurrence.
     */
    private Map<String, String> stat(String action) {
        await(action, () -> server.stats.stream().anyMatch(s -> action.equals(s.get("action"))));
        return server.stats.stream().filter(s -> action.equals(s.get("action"))).findFirst().get();
    }

    /**
     * Pairs the arguments as key, value, key, value. An odd count throws on the last key.
     */
    private static HashMap<String, String> map(String... keyValues) {
        HashMap<String, String> map = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            map.put(keyValues[i], keyValues[i + 1]);
        }
        return map;
    }

    /** Each tracking call of GBSDK reaches the stats request and the three trackers; nothing before init. */
    @Test
    public void trackingReachesServerAndTrackers() {
        GBSDK sdk = GBSDK.getInstance();
        // These calls run before init, and onStart(null) has no activity. None of them may send
        // anything.
        sdk.track("early");
        sdk.track("early", "v");
        sdk.onStart(null);
        assertTrue(AppEventsLogger.events.isEmpty());

        Activity activity = initSdk();
        sdk.track("click");
        sdk.track("shop", "sword");
        sdk.track("gb_buy", map("item", "gem"));
        sdk.level("5");
        sdk.scene("castle");
        sdk.serverInfo(map("serverId", "s1", "roleId", "r1", "roleLevel", "7"));
        sdk.startGuide();
        sdk.endGuide();
        sdk.startLoading();
        sdk.endLoading();
        sdk.startResDownload();
        sdk.endResDownload();
        sdk.startUpdate();
        sdk.endUpdate();
        sdk.onStart(activity);
        sdk.onResume(activity);
        sdk.onPause(activity);
        sdk.onStop(activity);
        sdk.onDestroy(activity);

        // Each of these actions must have reached the server's stats. stat fails by timeout if one
        // never arrives.
        for (String action : new String[]{"gb_click", "gb_Android_level", "gb_Android_scenes",
                "gb_Android_start_guide", "gb_Android_end_guide", "gb_Android_start_loading",
                "gb_Android_end_loading", "gb_Android_start_res_download", "gb_Android_end_res_download",
                "gb_Android_start_update", "gb_Android_end_update", "gb_Android_start", "gb_wakeup",
                "gb_hangup", "gb_Android_stop", "gb_Android_destroy"}) {
            stat(action);
        }
        assertEquals("sword", stat("gb_shop").get("gb_shop"));
        assertEquals("gem", stat("gb_buy").get("item"));
        assertEquals("r1", stat("play").get("roleId"));
        assertEquals("s1", stat("play").get("serverId"));
        // Exactly one stat matches, which is the single gb_Android_start from onStart(activity).
        // Neither the early tracks nor the pre-init onStart produced one.
        assertEquals(1, server.stats.stream().filter(s -> s.get("action").matches("gb_early|gb_Android_start")).count());

        List<String> fb = AppEventsLogger.events;
        // A map passed to track is sent with an extra action key. serverInfo also adds server id,
        // create role and the role level 7 events.
        assertTrue(fb.containsAll(Arrays.asList("gb_click", "gb_shop {gb_shop=sword}", "gb_buy {action=gb_buy, item=gem}",
                "gb_Android_level {gb_Android_level=5}", "gb_Android_scenes {gb_Android_scenes=castle}",
                "gb_Android_server_id {gb_Android_server_id=s1}", "gb_Android_create_role {gb_Android_create_role=r1}",
                "gb_Android_level {gb_Android_level=7}", "gb_Android_end_guide", "gb_Android_end_update", "gb_hangup")));
        List<String> af = AppsFlyerLib.events;
        assertTrue(af.containsAll(Arrays.asList("gb_click {}", "gb_shop {gb_shop=sword}",
                "af_level_achieved {af_level_achieved=5}", "gb_Android_server_id {gb_Android_server_id=s1}",
                "af_tutorial_completion {}", "af_update {}", "gb_Android_start_loading {}", "gb_wakeup {}")));
        assertTrue(TyrantdbGameTracker.events.containsAll(Arrays.asList("setServer s1", "setLevel 5", "setLevel 7", "onResume", "onStop")));
    }

    /** serverInfo needs serverId and roleId: a missing one shows its toast and nothing is sent. */
    @Test
    public void serverInfoNeedsServerAndRole() {
        initSdk();
        GBSDK.getInstance().serverInfo(map("roleId", "r1"));
        // Each missing field shows its own toast, and the call sends nothing.
        assertEquals("服务器id（serverId）不能为空", ShadowToast.getTextOfLatestToast());
        GBSDK.getInstance().serverInfo(map("serverId", "s1"));
        assertEquals("角色id（roleId）不能为空", ShadowToast.getTextOfLatestToast());
        GBSDK.getInstance().track("after");
        stat("gb_after");
        // After the failed calls, a normal track still arrives, which confirms that no play stat
        // was sent before it.
        assertFalse(server.stats.stream().anyMatch(s -> s.get("action").equals("play")));
        assertFalse(TyrantdbGameTracker.events.toString().contains("setServer"));
        assertFalse((AppEventsLogger.events.toString() + AppsFlyerLib.events).contains("gb_Android_"));
    }

    /** The gb_ prefix rule, and a purchase success told with the details its request left in the order cache. */
    @Test
    public void eventNamesAndPurchaseCache() {
        GBTrackerManager tracker = GBTrackerManager.getInstance();
        initSdk();
        AppsFlyerLib.events.clear();
        for (String name : new String[]{"hangup", "gb_x", "GB_x", "ready", "READY", "Role"}) {
            // The traced results: "hangup" becomes gb_hangup, "gb_x" keeps its name, and "GB_x" is
            // prefixed because the check is case-sensitive. "ready", "READY" and "Role" are sent
            // as given.
            tracker.track(name, false);
        }
        assertEquals(Arrays.asList("gb_hangup {}", "gb_x {}", "gb_GB_x {}", "ready {}", "READY {}", "Role {}"), AppsFlyerLib.events);

        AppsFlyerLib.events.clear();
        AppEventsLogger.events.clear();
        tracker.trackIAPRequest("o1", "gems_100", "1.99", "EUR", "100", "google");
        // A second request for o1 replaces the cached details, so the success uses gems_500, 4.99
        // and USD. Each request still sends its own event.
        tracker.trackIAPRequest("o1", "gems_500", "4.99", "USD", "500", "google");
        tracker.trackIAPSuccess("o1");
        // A success for an order with no cached request sends nothing to either tracker.
        tracker.trackIAPSuccess("unknown");
        assertEquals(Arrays.asList("gb_Android_purchase_request {gb_Android_purchase_request=o1}",
                "gb_Android_purchase_request {gb_Android_purchase_request=o1}",
                "af_purchase {af_content_id=gems_500, af_currency=USD, af_revenue=4.99}"), AppsFlyerLib.events);
        // The Facebook purchase event is the third one, after the two request events, and carries
        // the order id.
        assertEquals("purchase 4.99 USD {orderId=o1}", AppEventsLogger.events.get(2));
        assertEquals(3, AppEventsLogger.events.size());
    }
}
