package com.dorsator.sdk;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.android.vending.billing.StubBillingService;
import com.dorsator.sdk.model.GameModel;
import com.dorsator.server.SdkServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.function.BooleanSupplier;

/**
 * Shared set-up of the SDK's tests: a fresh SDK server stand-in on 127.0.0.1 that the host setting
 * points at, the SDK's singletons cleared (Robolectric keeps static state between tests), storage
 * granted and Google Play's billing stand-in registered as the device's billing service.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {
    private static final String[] SINGLETONS = {
            "com.dorsator.sdk.GBSDK", "com.dorsator.sdk.model.GameModel",
            "com.dorsator.sdk.ui.login.GBLoginManager", "com.dorsator.sdk.ui.floating.GBFloatMenu",
            "com.dorsator.sdk.ui.floating.GBFloatManager", "com.dorsator.sdk.ui.webview.WebViewManager",
            "com.dorsator.sdk.ui.webview.cookiemanager.GBCookieManager", "com.dorsator.sdk.pay.GBIAPManager",
            "com.dorsator.sdk.pay.GBGoogleIAPManager", "com.dorsator.sdk.tracker.GBTrackerManager",
            "com.dorsator.sdk.thirdparty.googleplay.GBGooglePlay", "com.dorsator.sdk.thirdparty.twitter.GBTwitter",
            "com.dorsator.sdk.thirdparty.facebook.GBFacebook", "com.dorsator.sdk.thirdparty.line.GBLine",
            "com.dorsator.sdk.util.synlistener.GBFuncSynManager"};

    protected SdkServer server;
    protected Application app;

    @Before
    public void startServer() throws Exception {
        for (String name : SINGLETONS) {
            for (Field f : Class.forName(name).getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers()) && f.getType().getName().equals(name)) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
        server = new SdkServer();
        System.setProperty("gbsdk.host", server.start());
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        registerBilling(StubBillingService.class);
    }

    /** Registers the billing service as the device's Google Play billing, as the Play Store would. */
    protected <T extends StubBillingService> T registerBilling(Class<T> service) {
        T billing = Robolectric.setupService(service);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
                new ComponentName("com.android.vending", service.getName()), billing.onBind(null));
        return billing;
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    protected static void await(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("timed out waiting for " + what);
    }

    /** A game activity with the SDK initialised and its config fetched from the stand-in. */
    protected Activity initSdk() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        GBSDK.getInstance().initSDK(activity, "1001", "secret", false);
        await("config", () -> GameModel.getInstance().configModel.isConfigSuccess);
        return activity;
    }
}
