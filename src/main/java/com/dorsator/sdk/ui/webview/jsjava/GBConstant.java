/*
 * Holds the upload request code and the camera output URI shared across the upload flow.
 */
package com.dorsator.sdk.ui.webview.jsjava;

import android.net.Uri;

public class GBConstant {

    public static int GB_WEBVIEW_UPLOAD_REQUESTCODE = 151;

    public static Uri picUri;

}
