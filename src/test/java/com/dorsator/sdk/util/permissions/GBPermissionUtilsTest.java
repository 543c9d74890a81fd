/*
 * Tests how runtime permissions are asked for and answered. Permissions set through
 * setSDKPermission before initSdk are requested when initSdk runs. A second request leaves out
 * those already granted. Both forms of onRequestPermissionsResult reach the listener's message
 * callback and the tracker. The Unity test shows that granting the storage permission asked by
 * GBSDKActivity starts that activity again and kills the process.
 */
package com.dorsator.sdk.util.permissions;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Process;

import com.dorsator.sdk.GBSDK;
import com.dorsator.sdk.GBSDKListener;
import com.dorsator.sdk.SdkTestBase;
import com.dorsator.unitysdk.GBSDKActivity;
import com.xindong.tyrantdb.TyrantdbGameTracker;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowProcess;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class GBPermissionUtilsTest extends SdkTestBase {
    private static final int GRANTED = PackageManager.PERMISSION_GRANTED;
    private static final int DENIED = PackageManager.PERMISSION_DENIED;

    /** Permissions set before init are asked for at init; each answer form reaches the listener. */
    @Test
    public void sdkPermissionsAreAskedAndAnswered() {
        GBSDK sdk = GBSDK.getInstance();
        String[] permissions = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};
        List<Boolean> answers = new ArrayList<>();
        GBSDKListener listener = new GBSDKListener() {
            @Override
            public void message(boolean flag) {
                answers.add(flag);
            }
        };
        // Set before initSdk, so the request is made by initSdk itself.
        sdk.setSDKPermission(permissions, listener);
        Activity activity = initSdk();
        PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(permissions, asked.requestedPermissions);
        // One permission granted and one denied gives the listener false.
        sdk.onRequestPermissionsResult(activity, asked.requestCode, permissions, new int[]{GRANTED, DENIED});

        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        sdk.setSDKPermission(permissions, listener);
        asked = shadowOf(activity).getLastRequestedPermission();
        // CAMERA is now granted, so only RECORD_AUDIO is asked for.
        assertArrayEquals(new String[]{Manifest.permission.RECORD_AUDIO}, asked.requestedPermissions);
        sdk.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{GRANTED});
        assertEquals(Arrays.asList(false, true), answers);
        // The tracker must get the forwarded result with the same request code, permission and
        // result (0 is PERMISSION_GRANTED).
        assertTrue(TyrantdbGameTracker.events.contains("onRequestPermissionsResult 100 [android.permission.RECORD_AUDIO] [0]"));
    }

    /** From Unity: the storage permission asked in GBSDKActivity's init restarts the game once answered. */
    @Test
    public void unityRestartsGameAfterStoragePermission() {
        // The storage permission is denied, so setup runs GBSDKActivity's init, which must ask for
        // it.
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        GBSDKActivity activity = Robolectric.buildActivity(GBSDKActivity.class).setup().get();
        PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, asked.requestedPermissions);

        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{GRANTED});
        Intent restart = shadowOf(activity).getNextStartedActivity();
        assertEquals(GBSDKActivity.class.getName(), restart.getComponent().getClassName());
        // Restarting means both a new GBSDKActivity start and killing the current process.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }
}
