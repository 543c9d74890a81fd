package com.dorsator.example;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.dorsator.sdk.R;
import com.dorsator.sdk.SdkTestBase;
import com.dorsator.unitysdk.GBSDKActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;

/**
 * The start: Unity's part and no more. SdkTestBase starts the SDK server stand-in, points the
 * SDK at it (gbsdk.host), grants the storage permission that GBSDKActivity.init asks for and
 * registers Google Play's billing stand-in. Android launches GBSDKActivity (its onCreate inits the
 * SDK); Unity calls the bridge; every UnitySendMessage prints itself.
 */
public class UnityStart extends SdkTestBase {
    private final ByteArrayOutputStream unity = new ByteArrayOutputStream();

    @Test
    public void start() {
        PrintStream console = System.out;
        System.setOut(new PrintStream(new OutputStream() {
            @Override
            public void write(int b) {
                console.write(b);
                unity.write(b);
            }
        }, true));
        try {
            Activity activity = Robolectric.buildActivity(GBSDKActivity.class).setup().get();
            GBSDKActivity bridge = GBSDKActivity.getInstance();

            bridge.login("LoginObj");
            // The player taps Guest on the login screen.
            await("login screen", () -> activity.getWindow().getDecorView().findViewWithTag("Guest") != null);
            activity.getWindow().getDecorView().findViewWithTag("Guest").performClick();
            await("LoginCallback", () -> heard("LoginObj.LoginCallback("));
            assertTrue(unity.toString().matches("(?s).*UnitySendMessage LoginObj\\.LoginCallback\\("
                    + "\\{\"uid\":\"\\d+\",\"userName\":\"G\\w+\\.QL\",\"token\":\"[0-9a-f]{32}\"\\}\\).*"));

            bridge.serverInfo("s1", "r1", "Hero", "10");
            bridge.buy("BuyObj", "gems_100", "extra");
            // The player closes the pay page: BuyCallback tells of the cancel.
            await("pay page", () -> activity.findViewById(R.id.btn_webview_close) != null);
            activity.findViewById(R.id.btn_webview_close).performClick();
            await("BuyCallback", () -> heard("BuyObj.BuyCallback("));

            bridge.userInfo("LogoutObj");
            bridge.logout("LogoutObj");
            // After LogoutCallback the bridge starts the login again.
            await("LogoutCallback", () -> heard("LogoutObj.LogoutCallback(1)"));
            await("login again", () -> activity.getWindow().getDecorView().findViewWithTag("Guest") != null);

            bridge.setLanguage("en");
            bridge.floatingButton("10", "100");
        } finally {
            System.setOut(console);
        }
    }

    private boolean heard(String message) {
        return unity.toString().contains("UnitySendMessage " + message);
    }
}
