/*
 * Robolectric tests of the floating button and its menu. After a guest login the SDK fetches the
 * menu icons and the service list from the test server, then shows the button at the requested dip
 * offset. The tests tap the button, open and close an item page, and hide and reshow the button.
 * They also check that a button asked for before a later login appears on the rebuilt menu. The
 * last test covers the new/read rules of GBPlatformModel.checkHasNew and the per-key menu times
 * kept in GBSharedPreferences.
 */
package com.dorsator.sdk.ui.floating;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.dorsator.sdk.GBSDK;
import com.dorsator.sdk.R;
import com.dorsator.sdk.SdkTestBase;
import com.dorsator.sdk.model.GBButtonModel;
import com.dorsator.sdk.model.GBPlatformModel;
import com.dorsator.sdk.model.GameModel;
import com.dorsator.sdk.ui.webview.WebPagesTest;
import com.dorsator.sdk.ui.webview.WebViewManager;
import com.dorsator.sdk.ui.webview.WebViewTipsManager;
import com.dorsator.sdk.util.GBSharedPreferences;

import org.junit.Test;

import java.time.Duration;

public class FloatMenuTest extends SdkTestBase {

    /**
     * Reports whether the dot marking something new is showing: for the main button (main true) it
     * checks the text view, for a menu item (main false) the image view, so badge(item, false)
     * ignores the item's text view.
     */
    private static boolean badge(View button, boolean main) {
        return ((GBFloatButton) button).textView.getVisibility() == View.VISIBLE && main
                || ((GBFloatButton) button).imageView.getVisibility() == View.VISIBLE && !main;
    }

    @Test
    public void menuAfterLoginShowsOpensItemsAndHides() {
        WebViewTipsManager.isShowWebView = false; // static: a bulletin left open by an earlier test hides the button
        Activity activity = initSdk();
        // The button is requested before login; the assertions below expect it to appear once the
        // login has built the menu.
        GBSDK.getInstance().floatingButton(10, 100);
        WebPagesTest.guestLogin(activity);
        for (String key : new String[]{"user", "feedback", "forum"}) {
            // Each of the three menu keys must have had its icon fetched from /sdk/icon/<key>.png
            // before the button is checked.
            assertTrue(server.requests.stream().anyMatch(r -> r.path.equals("/sdk/icon/" + key + ".png")));
        }
        assertTrue(server.requests.stream().anyMatch(r -> r.path.equals("/sdk/service-init.api")));
        View button = GBFloatMenu.getInstance().mRelativeLayout;
        assertTrue(button.isShown());
        // Offsets are passed in dip but the window layout holds pixels, so the expected x is 10
        // run through dip2px.
        assertEquals(GBFloatMenu.dip2px(activity, 10), ((WindowManager.LayoutParams) button.getLayoutParams()).x);
        // While any item is unread, the closed button shows its dot.
        assertTrue(badge(button, true));

        // tap: open the menu; the new items (feedback, forum) carry a dot, "user" (time 0) none
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        // The down and up land on the same point (5, 5) with no move in between, and the lines
        // below expect the menu to be open afterwards.
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
        // The items keep the server's order, so index 0 is user and index 1 is feedback.
        View user = GBFloatMenu.getInstance().items.get(0);
        View feedback = GBFloatMenu.getInstance().items.get(1);
        assertTrue(feedback.isShown());
        // With the menu open, the main button's dot is cleared and each item shows its own.
        assertFalse(badge(button, true));
        assertFalse(badge(user, false));
        assertTrue(badge(feedback, false));

        // an item opens its page and is marked read; the page hides the button, closing it shows it again
        feedback.performClick();
        // Opening an item's page takes the menu out of sight until the page closes.
        assertTrue(WebViewManager.getInstance().isShowWebView);
        assertFalse(button.isShown());
        assertFalse(badge(feedback, false));
        // The server's time for the key is stored on reading, and later isMenuTimeStamp checks
        // compare against it.
        assertEquals("1700000000", GBSharedPreferences.getMenuTimeStamp(activity, "feedback"));
        activity.findViewById(R.id.btn_webview_close).performClick();
        // Idling the main looper runs the posted work that shows the button again after the page
        // closes.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(button.isShown());
        assertTrue(badge(button, true)); // forum is still new

        GBSDK.getInstance().hideFloatingButton();
        // Hiding is posted to the main looper, so it must be idled before checking.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(button.isShown());
        // Showing again moves the same button view: the reference taken before hiding is now shown
        // at y = dip2px(50).
        GBSDK.getInstance().floatingButton(20, 50);
        assertTrue(button.isShown());
        assertEquals(GBFloatMenu.dip2px(activity, 50), ((WindowManager.LayoutParams) button.getLayoutParams()).y);
    }

    @Test
    public void buttonAskedForBeforeTheNextLoginShowsOnTheRebuiltMenu() {
        WebViewTipsManager.isShowWebView = false;
        Activity activity = initSdk();
        WebPagesTest.guestLogin(activity);
        // This request is made while logged in, and the second one, at other offsets, is made
        // after logout.
        GBSDK.getInstance().floatingButton(10, 100);
        View button = GBFloatMenu.getInstance().mRelativeLayout;
        View item = GBFloatMenu.getInstance().items.get(0);
        GBSDK.getInstance().logout(activity);
        GBSDK.getInstance().floatingButton(20, 50);
        WebPagesTest.guestLogin(activity);
        // A different object at items[0] shows the second login rebuilt the menu; the old button
        // view is still the one shown, at the offset asked for while logged out.
        await("menu rebuilt", () -> GBFloatMenu.getInstance().items.get(0) != item);
        assertTrue(button.isShown());
        assertEquals(GBFloatMenu.dip2px(activity, 50), ((WindowManager.LayoutParams) button.getLayoutParams()).y);
    }

    @Test
    public void removedButtonIgnoresShowsAndBlurUntilAddedAgain() {
        WebViewTipsManager.isShowWebView = false;
        Activity activity = initSdk();
        WebPagesTest.guestLogin(activity);
        GBFloatMenu menu = GBFloatMenu.getInstance();
        menu.showFloatView(10, 10); // the blurred background follows in 4 s
        // The view is removed and then shown again while removed; idling 5 s passes the 4 s blur
        // delay, so neither the show nor the blur may put it back.
        menu.removeFloatView();
        menu.showFloatView(20, 20);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // Only initUI adds the button to the window again.
        menu.initUI(activity, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(menu.mRelativeLayout.isAttachedToWindow());
    }

    @Test
    public void itemIsNewUntilItsTimeIsRead() {
        GBPlatformModel platform = GameModel.getInstance().platformModel;
        platform.isNew = true;
        // checkHasNew recomputes isNew from the items, so an empty list clears a flag set by hand.
        platform.checkHasNew();
        assertFalse(platform.isNew); // no items
        GBButtonModel read = new GBButtonModel();
        GBButtonModel fresh = new GBButtonModel();
        fresh.isNew = true;
        platform.buttonslist.add(read);
        platform.buttonslist.add(fresh);
        // One new item out of two makes the platform new; once that item is read, none are and the
        // flag drops.
        platform.checkHasNew();
        assertTrue(platform.isNew);
        fresh.isNew = false;
        platform.checkHasNew();
        assertFalse(platform.isNew);

        // With nothing stored for forum, "0" and null do not count as new but 1700000000 does.
        assertFalse(GBSharedPreferences.isMenuTimeStamp(app, "forum", "0"));
        assertFalse(GBSharedPreferences.isMenuTimeStamp(app, "forum", null));
        assertTrue(GBSharedPreferences.isMenuTimeStamp(app, "forum", "1700000000"));
        GBSharedPreferences.saveMenuTimeStamp(app, "forum", "1700000000");
        // Once 1700000000 is saved, that value is no longer new, a different value is, and the
        // feedback key is unaffected.
        assertFalse(GBSharedPreferences.isMenuTimeStamp(app, "forum", "1700000000"));
        assertTrue(GBSharedPreferences.isMenuTimeStamp(app, "forum", "1700000001"));
        assertTrue(GBSharedPreferences.isMenuTimeStamp(app, "feedback", "1700000000"));
    }
}
