/*
 * Drives the login screen through its views: login asked for before the config, auto login with a
 * stored token, the account login, register and retrieve forms with their input checks, closing
 * screens, and how the server's login list fills the slots. Each test records the game's login
 * callbacks in logins and finds the test server's requests by path. tap waits out the SDK's tap
 * debounce and idles the main looper, so each assertion after it sees a settled screen.
 */
package com.dorsator.sdk.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.dorsator.sdk.GBSDK;
import com.dorsator.sdk.GBSDKListener;
import com.dorsator.sdk.R;
import com.dorsator.sdk.http.request.login.GBHttpLoginRequest;
import com.dorsator.sdk.model.GBSDKUserModel;
import com.dorsator.sdk.model.GameModel;
import com.dorsator.sdk.util.GBSharedPreferences;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/** The login screen, guest login, and the GameBegin login, register and retrieve forms. */
public class LoginScreenTest extends LoginTestBase {
    /**
     * The seven slot buttons in screen order; a filled slot's tag names the login type it was
     * given.
     */
    private static final int[] SLOTS = {R.id.gb_login_id1_btn, R.id.gb_login_id2_btn, R.id.gb_login_id3_btn,
            R.id.gb_login_id4_btn, R.id.gb_login_id5_btn, R.id.gb_login_id6_btn, R.id.gb_login_id7_btn};
    /**
     * Only the first four slots have a title view.
     */
    private static final int[] TITLES = {R.id.gb_login_id1_title, R.id.gb_login_id2_title, R.id.gb_login_id3_title,
            R.id.gb_login_id4_title};

    private String title(int i) {
        return ((TextView) activity.findViewById(TITLES[i])).getText().toString();
    }

    /**
     * For the first four slots the parent row's visibility is read, for the others the button's
     * own, so slotVisibility(6) reads the seventh button directly.
     */
    private int slotVisibility(int i) {
        View button = activity.findViewById(SLOTS[i]);
        return i < 4 ? ((View) button.getParent()).getVisibility() : button.getVisibility();
    }

    @Test
    public void loginBeforeConfigWaitsThenGuestLogsIn() throws Exception {
        // A bare activity with no SDK init, so login is asked for before any config exists.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        GBSDK.getInstance().login(activity, game);
        // Asked for before init, login is only noted; the screen appears once initSDK below has
        // loaded the config.
        assertTrue(GameModel.getInstance().isClickLogin);
        GBSDK.getInstance().initSDK(activity, "1001", "secret", false);
        await("login screen", () -> activity.findViewById(R.id.gb_login_id1_btn) != null);
        // With the test server's default list the first six slots take these types in order, the
        // seventh stays hidden and the separator shows.
        List<String> types = Arrays.asList("Guest", "GameBegin", "Facebook", "GooglePlay", "Line", "Twitter");
        for (int i = 0; i < 6; i++) {
            assertEquals(types.get(i), activity.findViewById(SLOTS[i]).getTag());
        }
        assertEquals(View.GONE, slotVisibility(6));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.gb_login_seperate_line).getVisibility());

        tap(R.id.gb_login_id1_btn);
        await("guest login", () -> !logins.isEmpty());
        GBSDKUserModel user = GameModel.getInstance().userModel;
        assertTrue(user.isQLUser());
        // The game hears a success carrying the guest's name, on the main thread, and the screen
        // is gone.
        assertEquals("true " + user.userName + " true", logins.get(0));
        assertTrue(GBSDK.getInstance().isLogined());
        assertNull(activity.findViewById(R.id.gb_login_id1_btn));
        assertEquals(user.userName + " logged in successfully",
                ((TextView) activity.findViewById(R.id.gb_login_success_banner_text)).getText().toString());
        // The guest's uid, token and login type are stored, which is what the stored-token test
        // relies on.
        GBSDKUserModel stored = GBSharedPreferences.getUser(activity);
        assertEquals(user.uid + " " + user.token + " Guest", stored.uid + " " + stored.token + " " + stored.logintype);
        // After login the SDK asks for the floating menu's services with the new uid.
        await("platform menu", () -> request("/sdk/service-init.api") != null);
        assertEquals(user.uid, request("/sdk/service-init.api").fields.get("uid"));
        // After 3 s the success banner has been removed and the bulletin page has been loaded in
        // the tips web view.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertNull(activity.findViewById(R.id.gb_login_success_banner_text));
        assertTrue(shadowOf((WebView) activity.findViewById(R.id.gb_tips_webview)).getLastLoadedUrl().contains("/sdk/bulletin.html"));
    }

    @Test
    public void storedTokenLogsInAtOnceAndRefusedTokenShowsScreen() throws Exception {
        activity = initSdk();
        GBSDKUserModel[] tester = new GBSDKUserModel[1];
        HashMap<String, String> form = new HashMap<>();
        form.put("userName", "tester");
        form.put("password", "secret123");
        // A direct sign-in request gets a real token from the test server; saving that user below
        // plays the part of an earlier session.
        new GBHttpLoginRequest().request(activity, form, new GBSDKListener() {
            @Override
            public void login(boolean isSuccess, String msg, GBSDKUserModel user) {
                tester[0] = user;
            }
        });
        await("tester's token", () -> tester[0] != null);
        GBSharedPreferences.saveUser(activity, tester[0]);

        // With a saved user, login signs in with the saved token and shows no screen.
        GBSDK.getInstance().login(activity, game);
        await("auto login", () -> !logins.isEmpty());
        assertEquals("true tester true", logins.get(0));
        assertEquals(tester[0].token, request("/sdk/sign-token.api").fields.get("token"));
        assertNull(activity.findViewById(R.id.gb_login_id1_btn));

        boolean[] out = new boolean[1];
        GBSDK.getInstance().logout(activity, new GBSDKListener() {
            @Override
            public void logout(boolean flag) {
                out[0] = flag;
            }
        });
        await("logout", () -> out[0]);
        // After logout the saved token no longer logs in by itself: the screen appears and the
        // game hears no second login.
        GBSDK.getInstance().login(activity, game);
        await("login screen", () -> activity.findViewById(R.id.gb_login_id1_btn) != null);
        assertEquals(1, logins.size());
        assertFalse(GBSDK.getInstance().isLogined());
    }

    @Test
    public void gameBeginFormChecksThenLogsIn() {
        openLoginScreen();
        tap(R.id.gb_login_id2_btn);
        // Each row holds a username, a password and the expected toast; these checks run locally,
        // so no sign-in request is sent. Names of 2 and 21 characters both fail the length check.
        String[][] wrong = {{"", "secret123", activity.getString(R.string.gb_login_name_no_empty)},
                {"ab", "secret123", activity.getString(R.string.gb_login_name_wrong_length)},
                {"abcdefghijklmnopqrstu", "secret123", activity.getString(R.string.gb_login_name_wrong_length)},
                {"tester", "", activity.getString(R.string.gb_login_psd_no_empty)},
                {"tester", "12345", activity.getString(R.string.gb_login_login_wrong_psd)}};
        for (String[] w : wrong) {
            type(R.id.gb_login_username, w[0]);
            type(R.id.gb_login_psd, w[1]);
            tap(R.id.gb_gamebegin_login_btn);
            assertEquals(w[2], ShadowToast.getTextOfLatestToast());
        }
        assertNull(request("/sdk/sign-inApi.api"));

        // The username is still "tester" from the last row; only the password changes.
        type(R.id.gb_login_psd, "wrongpass");
        tap(R.id.gb_gamebegin_login_btn);
        await("wrong password", () -> "Wrong password".equals(ShadowToast.getTextOfLatestToast()));
        type(R.id.gb_login_psd, "secret123");
        tap(R.id.gb_gamebegin_login_btn);
        // The success is the second callback the game heard; one came before it during the failed
        // attempt.
        await("login", () -> logins.size() == 2);
        assertEquals("true tester true", logins.get(1));
        assertNull(activity.findViewById(R.id.gb_login_username));
        assertNull(activity.findViewById(R.id.gb_login_id1_btn));
    }

    @Test
    public void registerNeedsPrivacyThenLogsIn() {
        openLoginScreen();
        tap(R.id.gb_login_id2_btn);
        tap(R.id.gb_gamebegin_register_btn);
        type(R.id.gb_register_username, "newplayer");
        type(R.id.gb_register_psd, "secret123");
        // The privacy box starts ticked; one tap unticks it.
        tap(R.id.gb_register_check_box);
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.gb_register_check_box_yes).getVisibility());
        tap(R.id.gb_register_btn);
        // Registering with the box unticked is refused with a toast and sends no request.
        assertEquals(activity.getString(R.string.gb_login_gamebegin_privacy_policy_check_text), ShadowToast.getTextOfLatestToast());
        assertNull(request("/sdk/sign-registerApi.api"));

        tap(R.id.gb_register_check_box);
        tap(R.id.gb_register_btn);
        await("register", () -> !logins.isEmpty());
        assertEquals("true newplayer true", logins.get(0));
        // The forms close after the callback, so this waits instead of asserting at once.
        await("forms closed", () -> activity.findViewById(R.id.gb_login_id1_btn) == null);
        assertNull(activity.findViewById(R.id.gb_register_username));
        assertNull(activity.findViewById(R.id.gb_login_username));
    }

    @Test
    public void retrievePasswordChecksEmailThenShowsAnswer() {
        openLoginScreen();
        tap(R.id.gb_login_id2_btn);
        tap(R.id.gb_gamebegin_retrieve_psd_btn);
        // An address without "@" is refused locally, before any request.
        type(R.id.gb_login_retrieve_edit, "player.example.com");
        tap(R.id.gb_login_retrieve_next_btn);
        assertEquals(activity.getString(R.string.gb_login_retrieve_input_cerrect_email), ShadowToast.getTextOfLatestToast());
        assertNull(request("/sdk/sign-forgetSendEmailApi.api"));
        type(R.id.gb_login_retrieve_edit, "player@example.com");
        tap(R.id.gb_login_retrieve_next_btn);
        await("answer", () -> "A mail to reset the password was sent to player@example.com".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void closedScreensEndTheLoginAsFailed() {
        activity = initSdk();
        GBSDK.getInstance().login(activity, true, game);
        await("login screen", () -> activity.findViewById(R.id.gb_login_close) != null);
        tap(R.id.gb_login_close);
        // Closing the screen reports a failed login with no user, still on the main thread.
        assertEquals(Arrays.asList("false null true"), logins);
        assertNull(activity.findViewById(R.id.gb_login_id1_btn));

        GBSDK.getInstance().login(activity, true, game);
        await("login screen again", () -> activity.findViewById(R.id.gb_login_id2_btn) != null);
        tap(R.id.gb_login_id2_btn);
        // Closing the account form ends the login as failed too, rather than going back to the
        // slot screen.
        tap(R.id.gb_gamebegin_close);
        assertEquals(Arrays.asList("false null true", "false null true"), logins);
        assertNull(activity.findViewById(R.id.gb_login_id1_btn));
    }

    @Test
    public void slotsFollowTheListTitlesAndBindMode() {
        server.data.setProperty("config.loginList", "Wechat,GameBegin,Guest");
        server.data.setProperty("config.copyrightIssue", "1");
        server.data.setProperty("config.publisher", "Acme");
        activity = initSdk();
        // A null listener is accepted; the screen opens in bind mode.
        GBLoginManager.getInstance().callBind(activity, null);
        assertEquals(activity.getString(R.string.gb_gamebegin_bind_type),
                ((TextView) activity.findViewById(R.id.gb_login_with_text)).getText().toString());
        assertEquals("WeChat Acme", title(0) + " " + title(1));
        // The first list entry gets a title but no tag, while the account entry keeps its tag.
        assertNull(activity.findViewById(SLOTS[0]).getTag());
        assertEquals("GameBegin", activity.findViewById(SLOTS[1]).getTag());
        // In bind mode every slot from index 2 on is hidden, so the guest entry has no slot, and
        // the separator is hidden as well.
        for (int i = 2; i < 7; i++) {
            assertEquals(View.GONE, slotVisibility(i));
        }
        assertEquals(View.GONE, activity.findViewById(R.id.gb_login_seperate_line).getVisibility());
        tap(R.id.gb_login_close);
        assertNull(activity.findViewById(R.id.gb_login_id1_btn));
        // Closing the bind screen leaves isAccountBind false.
        assertFalse(GameModel.getInstance().isAccountBind);

        GBSDK.getInstance().login(activity, game);
        await("login screen", () -> activity.findViewById(R.id.gb_login_id1_btn) != null);
        // A plain login shows Guest in the third slot with the fourth hidden, and its screen
        // cannot be closed.
        assertEquals("Guest", title(2));
        assertEquals(View.VISIBLE, slotVisibility(2));
        assertEquals(View.GONE, slotVisibility(3));
        assertEquals(View.GONE, activity.findViewById(R.id.gb_login_close).getVisibility());
    }
}
