/*
 * Checks each third-party login button on the SDK login screen: Facebook, Google Play, Line and
 * Twitter. Tapping a slot starts a sign-in activity with that provider's action. Its result is fed
 * back either through GBSDK.onActivityResult or, for the Unity path, through the activity's own
 * result delivery. A cancelled or failed result must send nothing and keep the login screen up. A
 * successful one posts that provider's sign-in request to the test server, closes the screen,
 * records the login, and sets the user model's login type.
 */
package com.dorsator.sdk.thirdparty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.dorsator.sdk.GBSDK;
import com.dorsator.sdk.R;
import com.dorsator.sdk.model.GameModel;
import com.dorsator.sdk.ui.login.LoginTestBase;
import com.dorsator.server.SdkServer;
import com.dorsator.unitysdk.GBSDKActivity;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignInApi;
import com.linecorp.linesdk.auth.LineLoginApi;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** Each sign-in stand-in's result comes back through onActivityResult to the SDK server. */
public class ThirdPartyLoginTest extends LoginTestBase {

    /** Taps a login slot and returns the sign-in screen it started. */
    private ShadowActivity.IntentForResult startSignIn(int slot, String action) {
        // tap and logins come from LoginTestBase, and each test must call openLoginScreen or an
        // equivalent first so that the slot exists.
        tap(slot);
        // Takes the next started-for-result intent off the shadow's queue, so each call sees the
        // sign-in started by this tap.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(action, started.intent.getAction());
        return started;
    }

    /** A failed or cancelled sign-in sends nothing and leaves the login screen up. */
    private void assertNothingSent(String path) {
        // Runs posted main-thread work first, so that any request or login it would cause has
        // happened before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(request(path));
        assertTrue(logins.isEmpty());
        assertNotNull(activity.findViewById(R.id.gb_login_id1_btn));
    }

    private SdkServer.Request awaitLogin(String path, String expected) {
        // Only the first recorded login is compared. The tests expect a single login per run.
        await("login", () -> !logins.isEmpty());
        assertEquals(expected, logins.get(0));
        // After a successful login, the first login button is gone, showing that the screen was
        // closed.
        assertNull(activity.findViewById(R.id.gb_login_id1_btn));
        return request(path);
    }

    @Test
    public void facebook() {
        openLoginScreen();
        // The request code from the first start is reused for the later result, which relies on
        // the slot starting with the same code each time.
        int code = startSignIn(R.id.gb_login_id3_btn, LoginManager.ACTION_SIGN_IN).requestCode;
        GBSDK.getInstance().onActivityResult(code, Activity.RESULT_CANCELED, null);
        assertNothingSent("/sdk/sign-FBLoginApi.api");
        startSignIn(R.id.gb_login_id3_btn, LoginManager.ACTION_SIGN_IN);
        // Only the user id and token extras are given, and both are sent to the server under the
        // names checked below.
        GBSDK.getInstance().onActivityResult(code, Activity.RESULT_OK, new Intent()
                .putExtra(LoginManager.EXTRA_USER_ID, "fb1").putExtra(LoginManager.EXTRA_TOKEN, "fbtoken"));
        SdkServer.Request r = awaitLogin("/sdk/sign-FBLoginApi.api", "true Facebook_fb1 true");
        assertEquals("fb1 fbtoken", r.fields.get("userId") + " " + r.fields.get("token"));
        assertEquals("Facebook", GameModel.getInstance().userModel.logintype);
    }

    @Test
    public void googlePlay() {
        openLoginScreen();
        int code = startSignIn(R.id.gb_login_id4_btn, GoogleSignInApi.ACTION_SIGN_IN).requestCode;
        // Even a cancellation with an empty intent shows this toast for Google, unlike the null
        // result used for the other providers.
        GBSDK.getInstance().onActivityResult(code, Activity.RESULT_CANCELED, new Intent());
        assertEquals("Google login failed", ShadowToast.getTextOfLatestToast());
        assertNothingSent("/sdk/sign-googleSdkApi.api");
        startSignIn(R.id.gb_login_id4_btn, GoogleSignInApi.ACTION_SIGN_IN);
        GBSDK.getInstance().onActivityResult(code, Activity.RESULT_OK, new Intent()
                .putExtra(GoogleSignInApi.EXTRA_ID, "g1").putExtra(GoogleSignInApi.EXTRA_DISPLAY_NAME, "Gina")
                .putExtra(GoogleSignInApi.EXTRA_EMAIL, "gina@example.com"));
        SdkServer.Request r = awaitLogin("/sdk/sign-googleSdkApi.api", "true Gina true");
        assertEquals("g1 gina@example.com", r.fields.get("playerId") + " " + r.fields.get("email"));
        assertEquals("GooglePlay", GameModel.getInstance().userModel.logintype);
    }

    @Test
    public void line() {
        openLoginScreen();
        int code = startSignIn(R.id.gb_login_id5_btn, LineLoginApi.ACTION_SIGN_IN).requestCode;
        GBSDK.getInstance().onActivityResult(code, Activity.RESULT_CANCELED, null);
        assertNothingSent("/sdk/sign-lineLoginApi.api");
        startSignIn(R.id.gb_login_id5_btn, LineLoginApi.ACTION_SIGN_IN);
        // RESULT_OK with an error extra is treated like a cancellation: nothing is sent.
        GBSDK.getInstance().onActivityResult(code, Activity.RESULT_OK, new Intent().putExtra(LineLoginApi.EXTRA_ERROR, "denied"));
        assertNothingSent("/sdk/sign-lineLoginApi.api");
        startSignIn(R.id.gb_login_id5_btn, LineLoginApi.ACTION_SIGN_IN);
        GBSDK.getInstance().onActivityResult(code, Activity.RESULT_OK, new Intent().putExtra(LineLoginApi.EXTRA_USER_ID, "l1")
                .putExtra(LineLoginApi.EXTRA_DISPLAY_NAME, "Lina").putExtra(LineLoginApi.EXTRA_TOKEN, "ltoken"));
        SdkServer.Request r = awaitLogin("/sdk/sign-lineLoginApi.api", "true Lina true");
        assertEquals("l1 ltoken", r.fields.get("playId") + " " + r.fields.get("token"));
        assertEquals("Line", GameModel.getInstance().userModel.logintype);
    }

    @Test
    public void twitterFromUnity() {
        // Starts the Unity activity with captured output in unity, so the login callback can be
        // read from the printed UnitySendMessage line.
        startUnity();
        GBSDKActivity.getInstance().login("Game");
        await("login screen", () -> activity.findViewById(R.id.gb_login_id1_btn) != null);
        ShadowActivity.IntentForResult signIn = startSignIn(R.id.gb_login_id6_btn, TwitterAuthClient.ACTION_SIGN_IN);
        // The result goes through the shadow activity rather than straight to GBSDK, covering the
        // Unity activity's own forwarding.
        shadowOf(activity).receiveResult(signIn.intent, Activity.RESULT_CANCELED, null);
        assertNothingSent("/sdk/sign-twitterLoginApi.api");
        signIn = startSignIn(R.id.gb_login_id6_btn, TwitterAuthClient.ACTION_SIGN_IN);
        shadowOf(activity).receiveResult(signIn.intent, Activity.RESULT_OK, new Intent()
                .putExtra(TwitterAuthClient.EXTRA_TOKEN, "ttoken").putExtra(TwitterAuthClient.EXTRA_SECRET, "tsecret")
                .putExtra(TwitterAuthClient.EXTRA_USER_ID, 12345L).putExtra(TwitterAuthClient.EXTRA_USER_NAME, "tom"));
        await("LoginCallback", () -> unity.toString().contains("UnitySendMessage Game.LoginCallback("));
        SdkServer.Request r = request("/sdk/sign-twitterLoginApi.api");
        assertEquals("12345 tom ttoken tsecret", r.fields.get("userId") + " " + r.fields.get("userName") + " "
                + r.fields.get("token") + " " + r.fields.get("tokenSecret"));
        // The Unity callback carries the uid the model was given, with the Twitter user name as
        // userName.
        assertTrue(unity.toString().contains("\"uid\":\"" + GameModel.getInstance().userModel.uid + "\",\"userName\":\"tom\""));
    }
}
