/*
 * Loads the floating-menu platform settings on a background thread and fills the shared
 * GBPlatformModel in GameModel with the view margin, the show flag and a rebuilt list of menu
 * buttons. When at least one button was parsed, it hands the model to GBFloatManager on the UI
 * thread. For each button it asks GBSharedPreferences whether the button's time stamp makes it
 * new. For the feedback button it also compares the stamp with the stored feedback stamp to set
 * GameModel.isShowRemind. An exception stops parsing where it occurs; the fields written before
 * that point keep their new values, and the error is only printed.
 */
package com.dorsator.sdk.http.request;

import android.app.Activity;
import android.graphics.Rect;

import com.dorsator.sdk.http.HttpURL;
import com.dorsator.sdk.http.URLConnectionHelper;
import com.dorsator.sdk.model.GBButtonModel;
import com.dorsator.sdk.model.GBPlatformModel;
import com.dorsator.sdk.model.GameModel;
import com.dorsator.sdk.ui.floating.GBFloatManager;
import com.dorsator.sdk.util.GBSharedPreferences;
import com.dorsator.sdk.util.log.GBLog;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class GBHttpUrlConfigRequest {

    /**
     * isShowRemind becomes true only when timeStamp is non-null, not "0", and sorts after the
     * stored stamp in case-insensitive string order. For example, "1700" against a stored "1600"
     * gives true, while equal stamps give false. A null activity leaves the flag unchanged.
     */
    private void remindIcon(Activity activity, String timeStamp) {
        if (activity != null){
            String lastTimeStamp = GBSharedPreferences.getFeedbackTimeStamp(activity);
            if (timeStamp != null && timeStamp.compareToIgnoreCase("0") != 0){
                if( timeStamp.compareToIgnoreCase(lastTimeStamp) > 0) {
                    GameModel.getInstance().isShowRemind = true;
                }else{
                    GameModel.getInstance().isShowRemind = false;
                }
            }else{
                GameModel.getInstance().isShowRemind = false;
            }
        }
    }

    public void request(final Activity activity, final HashMap<String, String> paramMap) {
        // 接口发送
        new Thread(new Runnable() {
            @Override
            public void run() {

                String param = URLConnectionHelper.makeUrlParam(paramMap);

                try {

                    // 接口参数数据
                    String jsonString = URLConnectionHelper.get(HttpURL.URLString(GameModel.getInstance().isDebug, HttpURL.URL_GB_SDK_PLATFORM), param);

                    JSONObject json = new JSONObject(jsonString);
                    String code = json.optString("code");

                    if (code != null && code.equalsIgnoreCase("1")) {
                        JSONObject data = json.optJSONObject("data");
                        if (data == null) {
                            return;
                        }
                        final GBPlatformModel platform =   GameModel.getInstance().platformModel;

                        // Unlike the optional keys elsewhere, view, margin and its four entries
                        // are required. getJSONObject, getJSONArray and Integer.parseInt throw on
                        // a missing key or a non-numeric entry, which ends the run in the catch
                        // before show or menu is read.
                        JSONObject view = data.getJSONObject("view");
                        JSONArray marginJSON = view.getJSONArray("margin");
                        int left = Integer.parseInt(marginJSON.getString(0));
                        int top = Integer.parseInt(marginJSON.getString(1));
                        int right = Integer.parseInt(marginJSON.getString(2));
                        int bottom = Integer.parseInt(marginJSON.getString(3));
                        platform.margin = new Rect(left,top,right,bottom);
                        platform.isShow = data.optBoolean("show");
                        // Clearing reuses the existing list object, so the previous response's
                        // buttons are dropped before the new ones are appended.
                        if(platform.buttonslist != null){
                            platform.buttonslist.clear();
                        }

                        // A missing menu array leaves menuJSON null, so length() throws, the catch
                        // ends the run and the float manager is not started.
                        JSONArray menuJSON = data.optJSONArray("menu");
                        for (int i = 0; i < menuJSON.length(); i++) {
                            JSONObject btnJSON = menuJSON.getJSONObject(i);
                            GBButtonModel button = new GBButtonModel();
                            button.key = btnJSON.optString("key");
                            button.title = btnJSON.optString("title");
                            button.iconUrl = btnJSON.optString("icon");
                            button.contentUrl = btnJSON.optString("href");
                            button.time = btnJSON.optString("time");
                            button.langs = btnJSON.optString("langs");
                            button.effectTime = btnJSON.optString("tms_effect");
                            button.expireTime = btnJSON.optString("tms_expire");
                            platform.buttonslist.add(button);

                            if (GBSharedPreferences.isMenuTimeStamp(activity, button.key, button.time)) {
                                button.isNew = true;
                                // platform.isNew is only set to true here and never cleared in
                                // this method, so it stays true from earlier responses.
                                platform.isNew = true;
                            }
                            // optString never returns null, so this check runs for every button.
                            // Only a button keyed "feedback" updates isShowRemind, and if several
                            // match, the last one decides.
                            if (button.key.equalsIgnoreCase("feedback")) {
                                remindIcon(activity, button.time);
                            }
                        }
                        // The float manager starts only when at least one button was parsed, and
                        // it receives the shared platform model itself.
                        if (platform.buttonslist != null && platform.buttonslist.size() > 0) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    GBFloatManager.getInstance().init(activity, platform);
                                }
                            });
                        }
                    }

                    // Logged after a successful parse and also when the code is not "1", but not
                    // when data is missing or an exception occurs.
                    GBLog.i("jsonString = ", jsonString);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }
}
