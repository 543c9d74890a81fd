package com.dorsator.sdk.util.permissions;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import com.dorsator.sdk.GBSDKListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Runtime permissions. What is already granted, or below API 23, is reported granted at once;
 * otherwise the system asks and the answer comes back through requestPermissionsResult.
 */
public class GBPermissionUtils {

    private static final String TAG = "GBPermissionUtils";

    public static final int CODE_WRITE_EXTERNAL_STORAGE = 2;
    public static final int CODE_MULTI_PERMISSION = 100;
    public static final int CODE_LANREVAN_PERMISSION = 102;

    private static final String[] LANREVAN_PERMISSIONS = {Manifest.permission.SEND_SMS, Manifest.permission.READ_PHONE_STATE};

    /**
     * The grant of each requestPermission call, kept until its answer arrives, since the answer
     * is handed on with the SDK's own grant.
     */
    private static final Map<Integer, PermissionGrant> mWaitingGrants = new HashMap<>();

    /**
     * The listener of requestMultiPermissions, kept until its answer arrives.
     */
    private static final Map<Integer, GBSDKListener> mWaitingListeners = new HashMap<>();

    public interface PermissionGrant {
        void onPermissionGranted(int requestCode);
    }

    public static void requestPermission(Activity activity, int requestCode, PermissionGrant grant) {
        if (requestCode != CODE_WRITE_EXTERNAL_STORAGE) {
            Log.i(TAG, "unknown permission request code " + requestCode);
            return;
        }
        String[] denied = deniedPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE});
        if (denied.length == 0) {
            grant.onPermissionGranted(requestCode);
            return;
        }
        mWaitingGrants.put(requestCode, grant);
        activity.requestPermissions(denied, requestCode);
    }

    /**
     * A permission that the user refused before is first explained in a dialog: its cancel button
     * calls cancelListener, its other button asks again.
     */
    public static void requestLanreVanPermissions(final Activity activity, PermissionGrant grant, DialogInterface.OnClickListener cancelListener) {
        final String[] denied = deniedPermissions(activity, LANREVAN_PERMISSIONS);
        if (denied.length == 0) {
            grant.onPermissionGranted(CODE_LANREVAN_PERMISSION);
            return;
        }
        boolean isRefusedBefore = false;
        for (String permission : denied) {
            isRefusedBefore |= activity.shouldShowRequestPermissionRationale(permission);
        }
        if (!isRefusedBefore) {
            activity.requestPermissions(denied, CODE_LANREVAN_PERMISSION);
            return;
        }
        new AlertDialog.Builder(activity)
                .setMessage("Payment needs the SMS and phone state permissions.")
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.requestPermissions(denied, CODE_LANREVAN_PERMISSION);
                    }
                })
                .setNegativeButton(android.R.string.cancel, cancelListener)
                .setCancelable(false)
                .show();
    }

    /**
     * When something is asked, the listener hears message(allGranted) with the answer; when all is
     * granted already it hears nothing.
     */
    public static void requestMultiPermissions(Activity activity, String[] permissions, PermissionGrant grant, GBSDKListener listener) {
        String[] denied = deniedPermissions(activity, permissions);
        if (denied.length == 0) {
            grant.onPermissionGranted(CODE_MULTI_PERMISSION);
            return;
        }
        mWaitingListeners.put(CODE_MULTI_PERMISSION, listener);
        activity.requestPermissions(denied, CODE_MULTI_PERMISSION);
    }

    /**
     * The grant, and the grant of the request that asked, hear onPermissionGranted only when all
     * was granted; a refusal is logged.
     */
    public static void requestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults, PermissionGrant grant) {
        boolean isAllGranted = grantResults.length > 0;
        for (int result : grantResults) {
            isAllGranted &= result == PackageManager.PERMISSION_GRANTED;
        }
        PermissionGrant waitingGrant = mWaitingGrants.remove(requestCode);
        GBSDKListener listener = mWaitingListeners.remove(requestCode);
        if (listener != null) {
            listener.message(isAllGranted);
        }
        if (!isAllGranted) {
            Log.i(TAG, "permission refused, request code " + requestCode);
            return;
        }
        grant.onPermissionGranted(requestCode);
        if (waitingGrant != null && waitingGrant != grant) {
            waitingGrant.onPermissionGranted(requestCode);
        }
    }

    private static String[] deniedPermissions(Activity activity, String[] permissions) {
        List<String> denied = new ArrayList<>();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (String permission : permissions) {
                if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                    denied.add(permission);
                }
            }
        }
        return denied.toArray(new String[0]);
    }
}
