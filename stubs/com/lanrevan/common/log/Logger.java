// Small working replacement for the LanreVan SDK's logger in this project: it writes to Android's log.
package com.lanrevan.common.log;

import android.util.Log;

public class Logger {

	public static void log(String msg) {
		Log.d("LanreVan", String.valueOf(msg));
	}
}
