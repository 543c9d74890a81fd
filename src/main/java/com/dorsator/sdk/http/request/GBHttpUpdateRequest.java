/*
 * Checks the server for a newer game version on a background thread. When one exists, it shows an
 * update dialog on the UI thread, and that dialog's positive button opens the download address
 * with a view intent. The Activity and the download address live in fields, so the shared listener
 * and goDownload act on whatever the latest request stored. compareVersion decides whether the
 * server version is newer than GameModel.gameVersion. Network and parse errors are printed and
 * otherwise ignored.
 */
package com.dorsator.sdk.http.request;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.dorsator.sdk.GBSDKListener;
import com.dorsator.sdk.http.HttpURL;
import com.dorsator.sdk.http.URLConnectionHelper;
import com.dorsator.sdk.model.GameModel;
import com.dorsator.sdk.util.GBConvertUtil;
import com.dorsator.sdk.util.alert.GBDialog;
import com.dorsator.sdk.util.log.GBLog;

import java.util.HashMap;

import org.json.JSONObject;

public class GBHttpUpdateRequest {
    private String mDownloadUrl;
    private Activity mContext;

    /**
     * Only the positive button (BUTTON_POSITIVE) opens the download URL. Every other value is just logged.
     */
    private GBSDKListener mlistener = new GBSDKListener() {
        @Override
        public void message(int which) {
            super.message(which);
            GBLog.i("GBHttpUpdateRequest", "" + which);
            if (which == DialogInterface.BUTTON_POSITIVE) {
                goDownload();
            }
        }
    };

    /**
     * Posts an ACTION_VIEW intent for mDownloadUrl to the UI thread. It does nothing when no
     * Activity has been stored yet.
     */
    private void goDownload() {
        if (this.mContext != null) {
            this.mContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(GBHttpUpdateRequest.this.mDownloadUrl));
                    GBHttpUpdateRequest.this.mContext.startActivity(intent);
                }
            });
        }
    }

    /**
     * Compares dotted versions part by part as numbers; a missing or non-numeric part counts as 0.
     */
    static int compareVersion(String a, String b) {
        // Worked example: "3.2.1" against "3.10" splits into [3,2,1] and [3,10]. The first parts
        // tie at 3, then 2 is less than 10, so the result is negative. "2" against "2.0" pads the
        // shorter side with 0 and returns 0. A null b is treated as "", but a must not be null.
        String[] x = a.split("\\."), y = (b == null ? "" : b).split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Integer.compare(GBConvertUtil.convertToInt(i < x.length ? x[i] : "", 0), GBConvertUtil.convertToInt(i < y.length ? y[i] : "", 0));
            if (d != 0) {
                return d;
            }
        }
        return 0;
    }

    public void request(final Activity context) {
        this.mContext = context;
        new Thread(new Runnable() {
            public void run() {
                String param = URLConnectionHelper.makeUrlParam(new HashMap<>());
                try {
                    String jsonString = URLConnectionHelper.get(HttpURL.URLString(GameModel.getInstance().isDebug, HttpURL.URL_GB_SDK_UPDATE), param);
                    JSONObject json = new JSONObject(jsonString);
                    String code = json.optString("code");
                    JSONObject data = json.optJSONObject("data");
                    // The versions are compared part by part as numbers, so "1.10" is newer than
                    // "1.9". An update shows only when the server version is newer than gameVersion.
                    if (code != null && code.equalsIgnoreCase("1") && data != null && compareVersion(data.optString("version"), GameModel.getInstance().gameVersion) > 0) {
                        // Stored before the dialog is shown, so the positive button opens this
                        // address.
                        GBHttpUpdateRequest.this.mDownloadUrl = data.optString("download");
                        final String force = data.optString("force");
                        // If text is missing, optJSONObject returns null and the next line throws.
                        // The catch below prints the exception, and no dialog appears.
                        JSONObject text = data.optJSONObject("text");
                        final String title = text.optString("hint");
                        final String content = text.optString("download");
                        final String ok = text.optString("ok");
                        final String cancel = text.optString("later");
                        context.runOnUiThread(new Runnable() {
                            public void run() {
                                // A force of "1" shows the dialog with both ok and later labels.
                                // "2" shows the variant that takes only ok and a true flag. Any
                                // other value shows no dialog at all.
                                if (force == null || !force.equals("1")) {
                                    if (force != null && force.equals("2")) {
                                        GBDialog.dialog(context, title, content, ok, true, GBHttpUpdateRequest.this.mlistener);
                                    }
                                } else {
                                    GBDialog.dialog(context, title, content, ok, cancel, GBHttpUpdateRequest.this.mlistener);
                                }
                            }
                        });
                    }
                    // The raw response is logged whether or not a dialog was shown.
                    GBLog.i("jsonString = ", jsonString);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }
}
