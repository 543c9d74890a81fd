/*
 * Uploads one file as multipart form data on a new thread and reports back on the activity's UI
 * thread. execute passes its four strings in order to upload as path, MIME type, URL and file
 * field name. upload writes each map entry as a text part, then the file part, then the closing
 * boundary. It returns the status and body, or "-1" and the exception text on any failure.
 */
package com.dorsator.sdk.ui.webview;

import android.app.Activity;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * Posts a file with the given fields as multipart/form-data and hands the answer's status code and
 * body to the listener on the UI thread. execute(filePath, mimeType, url, fileFieldName)
 */
public class UploadFileTask {
	/**
	 * Fixed once per class load and shared by all tasks, since it is static.
	 */
	private static final String BOUNDARY = "----GBUploadBoundary" + System.currentTimeMillis();
	private Activity mActivity;
	private UploadFileListener mListener;
	private Map<String, String> mParams;

	public UploadFileTask(Activity activity, UploadFileListener listener, Map<String, String> params) {
		mActivity = activity;
		mListener = listener;
		mParams = params;
	}

	public void execute(final String... args) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// execute needs at least four arguments; with fewer, this thread throws and the
				// listener is never called.
				final String[] answer = upload(args[0], args[1], args[2], args[3]);
				mActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						mListener.afterUpload(answer[0], answer[1]);
					}
				});
			}
		}).start();
	}

	private String[] upload(String path, String mimeType, String url, String fieldName) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
			DataOutputStream out = new DataOutputStream(conn.getOutputStream());
			// Each field becomes one part: a boundary line, a disposition header, a blank line,
			// the value and a CRLF.
			for (Map.Entry<String, String> entry : mParams.entrySet()) {
				out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + entry.getKey()
						+ "\"\r\n\r\n" + entry.getValue() + "\r\n").getBytes("UTF-8"));
			}
			File file = new File(path);
			// The file part names the field, the file's own name and the given MIME type before
			// the raw bytes.
			out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + fieldName + "\"; filename=\""
					+ file.getName() + "\"\r\nContent-Type: " + mimeType + "\r\n\r\n").getBytes("UTF-8"));
			InputStream in = new FileInputStream(file);
			copy(in, out);
			in.close();
			// The CRLF ends the file's bytes, and the boundary followed by "--" closes the body.
			out.write(("\r\n--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
			out.close();
			// Reading the status completes the request.
			int code = conn.getResponseCode();
			// For a status of 400 or more, the body comes from the error stream, which may be null
			// and then leaves the body empty.
			InputStream body = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
			ByteArrayOutputStream result = new ByteArrayOutputStream();
			if (body != null) {
				copy(body, result);
				body.close();
			}
			return new String[]{String.valueOf(code), result.toString("UTF-8")};
		} catch (Exception e) {
			e.printStackTrace();
			// A bad URL, a missing file or a network error all give "-1" and the exception text,
			// and the listener is still called.
			return new String[]{"-1", e.toString()};
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private static void copy(InputStream in, java.io.OutputStream out) throws java.io.IOException {
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) > 0) {
			out.write(buffer, 0, n);
		}
	}
}
