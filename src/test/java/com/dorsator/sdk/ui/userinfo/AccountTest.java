/*
 * Tests account binding, logout and the user centre on top of the login helpers. A guest logs in
 * through the screen and then binds a username and password, opens user centre pages, signs in as
 * a manager and logs out. Logout is driven both through GBSDK and through the Unity activity,
 * whose messages are captured from standard output.
 */
package com.dorsator.sdk.ui.userinfo;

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
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.dorsator.sdk.GBSDK;
import com.dorsator.sdk.GBSDKListener;
import com.dorsator.sdk.R;
import com.dorsator.sdk.model.GBSDKUserModel;
import com.dorsator.sdk.model.GameModel;
import com.dorsator.sdk.ui.login.GBLoginManager;
import com.dorsator.sdk.ui.login.LoginTestBase;
import com.dorsator.sdk.util.GBSharedPreferences;
import com.dorsator.unitysdk.GBSDKActivity;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInApi;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Collections;

/** Account bind, logout and the user centre. */
public class AccountTest extends LoginTestBase {
    /**
     * Counts logout callbacks from the listener set in the user-centre test.
     */
    private int logouts;

    /**
     * Opens the screen, taps the first slot, which is Guest with the default list, and returns the
     * user model once the game has heard the login.
     */
    private GBSDKUserModel guestLogin() {
        openLoginScreen();
        tap(R.id.gb_login_id1_btn);
        await("guest login", () -> !logins.isEmpty());
        return GameModel.getInstance().userModel;
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void guestGetsBindPromptAndBindsGameBeginAccount() {
        GBSDKUserModel guest = guestLogin();
        // A guest login raises an alert offering to bind; its positive button opens the login
        // screen in bind mode.
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.gb_gamebegin_user_bind_alert), shadowOf(prompt).getMessage().toString());
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.gb_gamebegin_bind_type), text(R.id.gb_login_with_text));
        // In bind mode the account form takes the first slot and the screen can be closed.
        assertEquals("GameBegin", activity.findViewById(R.id.gb_login_id1_btn).getTag());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.gb_login_close).getVisibility());

        tap(R.id.gb_login_id1_btn);
        // The register form is reused for binding, with its button relabelled.
        assertEquals(activity.getString(R.string.gb_gamebegin_user_bind), text(R.id.gb_register_btn));
        type(R.id.gb_register_username, "keeper");
        type(R.id.gb_register_psd, "secret123");
        tap(R.id.gb_register_btn);
        await("bind", () -> activity.getString(R.string.gb_gamebegin_user_bind_success).equals(ShadowToast.getTextOfLatestToast()));
        // The bind is sent with the guest's uid; the user keeps that uid and takes the new name,
        // both in memory and in storage.
        assertEquals(guest.uid, request("/sdk/sign-bindApi.api").fields.get("uid"));
        GBSDKUserModel user = GameModel.getInstance().userModel;
        assertEquals(guest.uid + " keeper", user.uid + " " + user.userName);
        assertEquals("keeper", GBSharedPreferences.getUser(activity).userName);
        assertNull(activity.findViewById(R.id.gb_login_id1_btn));
        assertNull(activity.findViewById(R.id.gb_register_btn));
        assertFalse(GameModel.getInstance().isAccountBind);
    }

    @Test
    public void bindStartedWithAnActivityTellsItsListener() {
        guestLogin();
        boolean[] bound = {false};
        // A bind started with a listener reports its result through message(), which the await
        // below watches.
        GBLoginManager.getInstance().callBind(activity, new GBSDKListener() {
            @Override
            public void message(boolean isSuccess) {
                bound[0] = isSuccess;
            }
        });
        tap(R.id.gb_login_id1_btn);
        type(R.id.gb_register_username, "keeper");
        type(R.id.gb_register_psd, "secret123");
        tap(R.id.gb_register_btn);
        await("bind", () -> bound[0]);
    }

    @Test
    public void userCentreOpensBeforeAnyLogin() {
        // The user centre opens with no login, and its bind entry is hidden.
        activity = initSdk();
        GBSDK.getInstance().userInfo(activity);
        assertNotNull(activity.findViewById(R.id.gb_userinfo_id));
        assertEquals(View.GONE, activity.findViewById(R.id.gb_user_bind).getVisibility());
    }

    @Test
    public void userCentreLogoutReachesTheUnityLoginObject() throws Exception {
        // Both names are cleared so that only this test's login("Game") can set them.
        for (String name : new String[]{"mLoginGameObjectName", "mLogoutGameObjectName"}) {
            Field field = GBSDKActivity.class.getDeclaredField(name); // static: set by earlier tests
            field.setAccessible(true);
            field.set(null, null);
        }
        startUnity();
        GBSDKActivity.getInstance().login("Game");
        await("login screen", () -> activity.findViewById(R.id.gb_login_id1_btn) != null);
        tap(R.id.gb_login_id1_btn);
        // The logout from the user centre must reach the same Game object that login named, with 1
        // as its argument.
        await("LoginCallback", () -> unity.toString().contains("Game.LoginCallback("));
        GBSDKActivity.getInstance().userInfo("Game");
        tap(R.id.gb_userinfo_logout);
        await("LogoutCallback", () -> unity.toString().contains("UnitySendMessage Game.LogoutCallback(1)"));
    }

    @Test
    public void unityLogoutSignsOutAndLogsInAgain() {
        startUnity();
        GBSDKActivity.getInstance().login("Game");
        await("login screen", () -> activity.findViewById(R.id.gb_login_id4_btn) != null);
        // The fourth slot starts Google sign-in; the result is fed back with request code 1112 and
        // an account id, as the sign-in activity would return it.
        tap(R.id.gb_login_id4_btn);
        GBSDK.getInstance().onActivityResult(1112, Activity.RESULT_OK, new Intent().putExtra(GoogleSignInApi.EXTRA_ID, "g1"));
        await("LoginCallback", () -> unity.toString().contains("Game.LoginCallback("));
        assertNotNull(Auth.GoogleSignInApi.getSignedInAccount());
        GBSDKUserModel user = GameModel.getInstance().userModel;
        // A token cookie is stored so the test can see logout clear it.
        GBSharedPreferences.safeCookies(activity, Collections.singletonList("gbsdk_token=" + user.token));

        GBSDKActivity.getInstance().logout("Game");
        await("LogoutCallback", () -> unity.toString().contains("UnitySendMessage Game.LogoutCallback(1)"));
        // Logout sends the user's uid and token, signs the Google account out, clears the cookies
        // and opens the login screen again.
        assertEquals(user.uid + " " + user.token, request("/sdk/sign-out.api").fields.get("uid") + " "
                + request("/sdk/sign-out.api").fields.get("token"));
        assertNull(Auth.GoogleSignInApi.getSignedInAccount());
        assertTrue(GBSharedPreferences.getCookies(activity).isEmpty());
        assertFalse(GBSDK.getInstance().isLogined());
        await("login again", () -> activity.findViewById(R.id.gb_login_id1_btn) != null);
    }

    @Test
    public void userCentrePagesManagerLoginBindAndLogout() {
        // Lists the guest's uid as a test user, so the manager login used further down is
        // available.
        server.data.setProperty("config.testUsers", "200001"); // the stand-in's first new user: the guest below
        GBSDKUserModel guest = guestLogin();
        // Waits for the remind flag so the feedback dot is showing when the centre opens.
        await("feedback red dot", () -> GameModel.getInstance().isShowRemind);
        GBSDK.getInstance().setLogoutLister(new GBSDKListener() {
            @Override
            public void logout(boolean flag) {
                logouts++;
            }
        });
        // Asking twice must add only one centre view among the content's children.
        GBSDK.getInstance().userInfo(activity);
        GBSDK.getInstance().userInfo(activity);
        ViewGroup content = activity.findViewById(android.R.id.content);
        int centres = 0;
        for (int i = 0; i < content.getChildCount(); i++) {
            centres += content.getChildAt(i).getId() == R.id.gb_userinfo_id ? 1 : 0;
        }
        assertEquals(1, centres);

        tap(R.id.gb_userinfo_security);
        assertTrue(shadowOf((WebView) activity.findViewById(R.id.gb_webview)).getLastLoadedUrl().contains("key=user"));
        tap(R.id.btn_webview_close);
        // Opening the security page leaves the feedback dot in place; opening feedback clears it
        // and stores the server's time for feedback.
        Button redDot = activity.findViewById(R.id.gb_userinfo_remind_icon);
        assertEquals(View.VISIBLE, redDot.getVisibility());
        tap(R.id.gb_userinfo_feedback);
        assertTrue(shadowOf((WebView) activity.findViewById(R.id.gb_webview)).getLastLoadedUrl().contains("key=feedback"));
        assertEquals(View.GONE, redDot.getVisibility());
        assertEquals("1700000000", GBSharedPreferences.getFeedbackTimeStamp(activity));
        tap(R.id.btn_webview_close);

        tap(R.id.gb_manager_login_btn);
        // An empty uid is refused with a toast and no request.
        assertEquals("请输入用户uid", ShadowToast.getTextOfLatestToast());
        assertNull(request("/sdk/sign-adminLoginApi.api"));
        type(R.id.gb_manager_login_edit, "100002");
        tap(R.id.gb_manager_login_btn);
        // The manager login stores the user for uid 100002, while its request carries the guest's
        // uid.
        await("manager login", () -> "100002".equals(GBSharedPreferences.getUser(activity).uid));
        assertEquals(guest.uid, request("/sdk/sign-adminLoginApi.api").fields.get("uid"));

        tap(R.id.gb_user_bind);
        assertEquals(activity.getString(R.string.gb_gamebegin_bind_type), text(R.id.gb_login_with_text));
        // The bind screen opened from the centre closes without binding.
        tap(R.id.gb_login_close);
        assertNull(activity.findViewById(R.id.gb_login_id1_btn));

        tap(R.id.gb_userinfo_logout);
        // Logout from the centre calls the listener once, sends the guest's token and removes the
        // centre.
        await("logout", () -> logouts == 1);
        assertEquals(guest.token, request("/sdk/sign-out.api").fields.get("token"));
        assertNull(activity.findViewById(R.id.gb_userinfo_id));
        assertFalse(GBSDK.getInstance().isLogined());
    }
}
