// Plain stand-in for the LanreVan payment SDK's result message in this project: a result code and
// its title.
package com.lanrevan.pay;

public class BlueMessage {
	private final int code;
	private final String title;

	public BlueMessage(int code, String title) {
		this.code = code;
		this.title = title;
	}

	public int getCode() {
		return code;
	}

	@Override
	public String toString() {
		return code + " " + title;
	}
}
