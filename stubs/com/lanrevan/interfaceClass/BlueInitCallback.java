// Plain stand-in for the LanreVan payment SDK's init callback in this project.
package com.lanrevan.interfaceClass;

public interface BlueInitCallback {
	void initComplete(String loginResult, String resultDesc);
}
