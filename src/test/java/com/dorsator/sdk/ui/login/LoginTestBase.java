package com.dorsator.sdk.ui.login;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.dorsator.sdk.GBSDK;
import com.dorsator.sdk.GBSDKListener;
import com.dorsator.sdk.R;
import com.dorsator.sdk.SdkTestBase;
import com.dorsator.sdk.model.GBSDKUserModel;
import com.dorsator.sdk.model.GameModel;
import com.dorsator.sdk.ui.floating.GBFloatMenu;
import com.dorsator.server.SdkServer;
import com.dorsator.unitysdk.GBSDKActivity;

import org.junit.After;
import org.robolectric.Robolectric;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Login tests: the game's listener, the login screen opened by GBSDK.login and a player's taps. */
public abstract class LoginTestBase extends SdkTestBase {
    protected Activity activity;
    /** Each login the game heard: "success userName onMainThread". */
    protected final List<String> logins = new CopyOnWriteArrayList<>();
    protected final GBSDKListener game = new GBSDKListener() {
        @Override
        public void login(boolean isSuccess, String msg, GBSDKUserModel user) {
            logins.add(isSuccess + " " + (user == null ? null : user.userName) + " " + (Looper.myLooper() == Looper.getMainLooper()));
        }
    };

    /** What Unity was sent (UnitySendMessage prints each message). */
    protected final ByteArrayOutputStream unity = new ByteArrayOutputStream();
    private PrintStream console;

    /** Launches Unity's activity, which inits the SDK in onCreate, and waits for the config. */
    protected void startUnity() {
        console = System.out;
        System.setOut(new PrintStream(unity, true));
        activity = Robolectric.buildActivity(GBSDKActivity.class).setup().get();
        await("config", () -> GameModel.getInstance().configModel.isConfigSuccess);
    }

    /** Lets a login's menu icon downloads finish, so that none of them reaches the next test. */
    @After
    public void finish() {
        if (console != null) {
            System.setOut(console);
        }
        if (request("/sdk/service-init.api") != null) {
            await("float menu", () -> GBFloatMenu.getInstance().mRelativeLayout != null);
        }
    }

    protected void openLoginScreen() {
        activity = initSdk();
        GBSDK.getInstance().login(activity, game);
        await("login screen", () -> activity.findViewById(R.id.gb_login_id1_btn) != null);
    }

    /** Taps a view as a player would; the SDK drops taps less than 500 ms apart. */
    protected void tap(int id) {
        try {
            Thread.sleep(510);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        View view = activity.findViewById(id);
        assertTrue(view.performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected void type(int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected SdkServer.Request request(String path) {
        for (SdkServer.Request r : server.requests) {
            if (r.path.equals(path)) {
                return r;
            }
        }
        return null;
    }
}
