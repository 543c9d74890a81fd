/*
 * Tests two static helpers on the main looper. In the first, a loading dialog cancelled with the
 * back key must not be reused: showing the wait dialog for a new activity creates a new, showing
 * dialog. In the second, a close-all request that removeView has queued must reach no listener
 * once release runs before the looper idles.
 */
package com.dorsator.sdk.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;

import com.dorsator.sdk.SdkTestBase;
import com.dorsator.sdk.util.dialogloading.GBDialogLoading;
import com.dorsator.sdk.util.synlistener.GBFuncSynManager;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The shared loading dialog and the close-all registry that the login screens rest on. */
public class ScreenHelpersTest extends SdkTestBase {
    @Test
    public void loadingDialogCancelledWithBackIsNotShownAgain() {
        GBDialogLoading.finalDialog = null; // static: left by an earlier test
        Activity first = Robolectric.buildActivity(Activity.class).setup().get();
        GBDialogLoading.showWaitDialog(first);
        Dialog cancelled = GBDialogLoading.finalDialog;
        // The cancel takes effect on the main looper, so the idle must run before the next show.
        cancelled.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();

        Activity next = Robolectric.buildActivity(Activity.class).setup().get();
        GBDialogLoading.showWaitDialog(next);
        assertNotSame(cancelled, GBDialogLoading.finalDialog);
        assertTrue(GBDialogLoading.finalDialog.isShowing());
        // Closing the dialog keeps a showing dialog out of later tests.
        GBDialogLoading.closeDialog();
    }

    @Test
    public void closeAllPostedBeforeAReleaseReachesNobody() {
        int[] removed = {0};
        GBFuncSynManager.getInstance().registerDataSynListener(() -> removed[0]++);
        // removeView queues its work on the main looper, so at this point the listener has not
        // been called.
        GBFuncSynManager.getInstance().removeView();
        GBFuncSynManager.getInstance().release();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, removed[0]);
    }
}
