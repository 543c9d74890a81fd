// Plain stand-in for the LanreVan payment SDK's helper in this project: it makes unique transaction ids.
package com.lanrevan.pay;

import java.util.UUID;

public class ClientHelper {

	public static String generateTid() {
		return UUID.randomUUID().toString().replace("-", "");
	}
}
