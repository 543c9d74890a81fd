// Plain stand-in for the LanreVan payment SDK's payment callback in this project.
package com.lanrevan.pay;

public interface IPayCallback {
	void onFinished(BlueMessage msg);

	String onPrepared();
}
