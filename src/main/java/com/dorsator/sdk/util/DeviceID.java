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

    public static long buildRandom(int length) {
        double r = Math.random();
        if (r < 0.1) {
            r += 0.1;
        }
        long n = 1;
        for (int i = 0; i < length; ++i) {
            n *= 10;
        }
        long a = (long) (r * n);
        return a;
    }

    public static boolean checkIsEmpty(String androidID) {
        if (androidID == null || "".equals(androidID) || androidID.length() <= 0) {
            return true;
        } else if (androidID instanceof String && androidID.equalsIgnoreCase("000000000000000")) {
            return true;
        } else {
            return false;
        }
    }

    public static String getAndroidId(Context context) {
        return Settings.System.getString(context.getContentResolver(), "android_id");
    }

    /**
     * 获取唯一 ID
     *
     * @param context 上下文
     * @return 唯一ID
     */
    public static String getDeviceId(Context context) {
        String androidId = GBSharedPreferences.getDeviceID(context);
        if(checkIsEmpty(androidId)) {
            try {
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                androidId = tm.getDeviceId();
                if (checkIsEmpty(androidId)) {
                    androidId = tm.getSimSerialNumber();
                    if (checkIsEmpty(androidId)) {
                        androidId = tm.getSubscriberId();
                    }
                }
            } catch (Exception e) {
                try {
                    androidId = Settings.Secure.getString(context.getContentResolver(), "android_id");
                } catch (Exception ex) {
                    androidId = String.valueOf(buildRandom(12));
                }
            }
            if (checkIsEmpty(androidId)) {
                androidId = String.valueOf(buildRandom(12));
            }
            GBSharedPreferences.saveDeviceID(context,androidId);
        }
        return androidId;
    }

    public static void getAdvertisingID(final Context context) {
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
                    String advertisingId = adInfo != null ? adInfo.getId() : "";
                    GameModel.getInstance().advertisingID = advertisingId;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

}
