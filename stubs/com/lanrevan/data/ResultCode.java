// Small working replacement for the LanreVan SDK's result codes in this project.
package com.lanrevan.data;

public class ResultCode {
	// HTTP status of a server answer that can be read
	public static final int RESPONSE_OK = 200;
	// "status" of a server answer (and of a payment's result)
	public static final int STATUS_SUCCESS = 200;
	public static final int STATUS_PENDING = 201;
	public static final int REQUEST_ERROR = 601;
	public static final int PARSE_ERROR = 602;
	public static final int USER_CANCEL = 603;
}
