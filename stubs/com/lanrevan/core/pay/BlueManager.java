// Small working replacement for the LanreVan SDK's payment manager in this project: its
// mExecuteCallback ends a payment by handing the result code to the billing's callback.
package com.lanrevan.core.pay;

import com.lanrevan.common.log.Logger;
import com.lanrevan.data.Billing;
import com.lanrevan.pay.BlueMessage;

public class BlueManager {
	public static final ExecuteCallback mExecuteCallback = new ExecuteCallback();

	public static class ExecuteCallback {

		public void sendResult(int what, int code, int arg, Billing bil) {
			Logger.log("result what=" + what + " code=" + code + " arg=" + arg + " desc=" + bil.desc);
			if (bil.callback != null) {
				bil.callback.onFinished(new BlueMessage(code, bil.desc));
			}
		}
	}
}
