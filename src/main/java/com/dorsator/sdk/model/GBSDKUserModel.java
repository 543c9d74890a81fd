/*
 * Serializable user record filled in after login.
 */
package com.dorsator.sdk.model;

import java.io.Serializable;

public class GBSDKUserModel implements Serializable {
	public String uid;
	public String userName;
	public String psd;
	public String token;
	public String cookie;
	public String logintype;
	public boolean isBindEmail;

	/**
	 * True only when userName ends with ".QL", compared case-sensitively; a null name gives false.
	 */
	public boolean isQLUser() {
		if (userName != null) {
			if (userName.endsWith(".QL")) {
				return true;
			}
		}
		return false;
	}
}
