/*
 * Receives an upload's HTTP status as text ("-1" on failure) and the response body or the error
 * text.
 */
package com.dorsator.sdk.ui.webview;

public interface UploadFileListener {
	String afterUpload(String resultcode, String result);
}
