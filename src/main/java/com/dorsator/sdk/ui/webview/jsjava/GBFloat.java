/*
 * Runs the image upload a page asks for, and closes the SDK's views on logout. uploadImage parks
 * its arguments and asks for storage permission; once granted, localImageUpload registers the page
 * callback, builds the signed upload parameters, prepares a camera file URI and opens the image
 * picker. The pick comes back through WebViewManager.onActivityResult, which reads uploadCallback
 * and uploadParamMap from here and clears the callback once the page has its reply.
 */
package com.dorsator.sdk.ui.webview.jsjava;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.webkit.WebView;

import com.dorsator.sdk.GBSDKListener;
import com.dorsator.sdk.http.URLConnectionHelper;
import com.dorsator.sdk.model.GameModel;
import com.dorsator.sdk.ui.login.GBLoginManager;
import com.dorsator.sdk.ui.webview.WebViewManager;
import com.dorsator.sdk.util.permissions.GBPermissionUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class GBFloat {
    public final static String UPLOAD_IMAGE_INFO = "info";
    /**
     * Non-null while an upload is pending, and new uploads are refused until it is cleared.
     */
    public static JsCallback uploadCallback;
    /**
     * Signed parameters sent with the next upload by WebViewManager.
     */
    public static Map<String, String> uploadParamMap;

    /**
     * Only one request is parked at a time; calling again before the grant overwrites it.
     */
    public static void uploadImage(WebView wv, String info, JsCallback callback){
        mWebView = wv;
        mInfo = info;
        mJSCallback = callback;
        GBPermissionUtils.requestPermission((Activity) wv.getContext(),GBPermissionUtils.CODE_WRITE_EXTERNAL_STORAGE,mPermissionGrant);
    }

    /**
     * Closes the main web view and the user info view first, even when no logout listener is
     * registered; logout itself runs only when one is.
     */
    public static void afterLogout(WebView view){
        //关闭所有游戏webview界面，恢复默认状态(即关闭所有弹出界面)
        WebViewManager.getInstance().closeWebView();
        GBLoginManager.getInstance().removeUserInfoView();

        if(GBLoginManager.getInstance().innerLogoutOrCookieExpireListener != null){
            GBLoginManager.getInstance().logout((Activity)view.getContext(), new GBSDKListener(){
                @Override
                public void logout(boolean success) {
                    super.logout(success);

                    //内部退出登录接口
                    GBLoginManager.getInstance().innerLogoutOrCookieExpireListener.logout(true);
                    GameModel.getInstance().isLogined = false;
                }
            });
        }
    }

    private static WebView mWebView;
    private static String mInfo;
    private static JsCallback mJSCallback;


    /**
     * Starts the upload only for the storage permission code.
     */
    private static GBPermissionUtils.PermissionGrant mPermissionGrant = new GBPermissionUtils.PermissionGrant() {
        @Override
        public void onPermissionGranted(int requestCode) {
            switch (requestCode){
                case GBPermissionUtils.CODE_WRITE_EXTERNAL_STORAGE:
                    Log.i("FortumoActivity","CODE_WRITE_EXTERNAL_STORAGE grant");
                    GBFloat.localImageUpload(mWebView, mInfo, mJSCallback);
                    break;
            }
        }
    };

    private static void localImageUpload(final WebView wv, final String info, final JsCallback callback) {
        // A request made while another upload is pending is ignored and its callback never called.
        if (GBFloat.uploadCallback == null) {
            GBFloat.uploadCallback = callback;

            Map<String, String> paramMap = new HashMap<String, String>();
            paramMap.put(UPLOAD_IMAGE_INFO, info);
            GBFloat.uploadParamMap = URLConnectionHelper.fillParamMap(paramMap);
            // The signature is computed over the filled map before it is added, so it does not
            // cover itself.
            String signature = URLConnectionHelper.makeSign(GBFloat.uploadParamMap);
            GBFloat.uploadParamMap.put("signature", signature);

            File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "TestApp");
            if (!file.exists()) {
                file.mkdirs();
            }
            // A fresh IMG_<millis>.png under the pictures folder; handleData falls back to it when
            // the picker returns no intent.
            GBConstant.picUri = Uri.fromFile(new File(file + File.separator + "IMG_" + String.valueOf(System.currentTimeMillis()) + ".png"));

            Intent intentPhoto = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intentPhoto.putExtra(MediaStore.EXTRA_OUTPUT, GBConstant.picUri);
            intentPhoto.putExtra("capture", true);
            // The picker started accepts any openable image type, and its result returns to
            // WebViewManager.onActivityResult under the upload request code.
            Intent intentGallery = new Intent(Intent.ACTION_GET_CONTENT);
            intentGallery.addCategory(Intent.CATEGORY_OPENABLE);
            intentGallery.putExtra("file", true);
            intentGallery.setType("image/*");

            ((Activity)wv.getContext()).startActivityForResult(intentGallery, GBConstant.GB_WEBVIEW_UPLOAD_REQUESTCODE);
        }
    }
}
