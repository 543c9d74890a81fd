// Small working replacement for the LanreVan SDK's device info in this project: the phone's IMEI
// (empty when it may not be read) and the Android API level.
package com.lanrevan.common.device;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

public class DeviceInfo {

	public static String getImei(Context context) {
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			String imei = tm.getDeviceId();
			return imei == null ? "" : imei;
		} catch (SecurityException e) {
			return "";
		}
	}

	public static int getRomVersion() {
		return Build.VERSION.SDK_INT;
	}
}
