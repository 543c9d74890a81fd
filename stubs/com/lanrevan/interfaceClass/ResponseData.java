// Small working replacement for the LanreVan SDK's server answer in this project: the HTTP status
// code and the body.
package com.lanrevan.interfaceClass;

public class ResponseData {
	private final int code;
	private final String content;

	public ResponseData(int code, String content) {
		this.code = code;
		this.content = content;
	}

	public int getCode() {
		return code;
	}

	public String getContent() {
		return content;
	}
}
