/*
 * Yields a device identifier that stays the same across calls. getDeviceId returns the value
 * cached through GBSharedPreferences; failing that, it tries telephony identifiers, then the
 * secure ANDROID_ID, then buildRandom, and caches whatever it finds. checkIsEmpty decides each
 * fall-through. getAdvertisingID fills GameModel's advertisingID from a background thread.
 */
package com.dorsator.sdk.util;

import android.content.Context;
import android.os.AsyncTask;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.dorsator.sdk.model.GameModel;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;

/**
 * <p>
 * 获取全局唯一ID（deviceId）
 */
public class DeviceID {

    /**
     * Raises r into [0.1, 1) so the first digit is nonzero, then scales it by 10^length: length 12
     * and r = 0.05 give 0.15 × 10^12 = 150000000000. The power stays exact only up to length 18.
     */
    public static long buildRandom(int length) {
        double r = Math.random();
        if (r < 0.1) {
            r += 0.1;
        }
        long n = 1;
        for (int i = 0; i < length; ++i) {
            n *= 10;
        }
        return (long) (r * n);
    }

    public static boolean checkIsEmpty(String id) {
        // Null, zero-length and a run of fifteen '0' characters all count as empty, so each of
        // them makes getDeviceId try its next source.
        if (id == null || "".equals(id) || id.length() <= 0) {
            return true;
        } else if (id instanceof String && id.equalsIgnoreCase("000000000000000")) {
            return true;
        } else {
            return false;
        }
    }

    public static String getAndroidId(Context context) {
        return Settings.System.getString(context.getContentResolver(), Settings.System.ANDROID_ID);
    }

    /**
     * 获取唯一 ID
     *
     * @param context 上下文
     * @return 唯一ID
     */
    public static String getDeviceId(Context context) {
        String deviceId = GBSharedPreferences.getDeviceID(context);
        if(checkIsEmpty(deviceId)) {
            try {
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                deviceId = tm.getDeviceId();
                if (checkIsEmpty(deviceId)) {
                    deviceId = tm.getSimSerialNumber();
                    if (checkIsEmpty(deviceId)) {
                        deviceId = tm.getSubscriberId();
                    }
                }
            } catch (Exception e) {
                // Settings.Secure ANDROID_ID is read only when a telephony call throws; empty
                // telephony results skip it and go straight to the random value below.
                try {
                    deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                } catch (Exception ex) {
                    deviceId = String.valueOf(buildRandom(12));
                }
            }
            if (checkIsEmpty(deviceId)) {
                deviceId = String.valueOf(buildRandom(12));
            }
            GBSharedPreferences.saveDeviceID(context,deviceId);
        }
        return deviceId;
    }

    public static void getAdvertisingID(final Context context) {
        // AdvertisingIdClient blocks, so the lookup runs on AsyncTask's executor. advertisingID
        // changes only after the lookup finishes, and on failure it keeps its old value.
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
                    GameModel.getInstance().advertisingID = adInfo != null ? adInfo.getId() : "";
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

}
