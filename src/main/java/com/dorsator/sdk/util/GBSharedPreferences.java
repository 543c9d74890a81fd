/*
 * Persists SDK data in SharedPreferences: the device ID, feedback and tips timestamps, the latest
 * user name and password, cookies and a serialized user model. Each item lives in its own file
 * named after a constant passed through GBDES.encode, and values are DES-encoded before storing
 * and decoded on read. Menu timestamps alone are kept in plain text under the menu ID. When
 * nothing is stored, the getters return empty strings, an empty list or null instead of throwing.
 */
package com.dorsator.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.dorsator.sdk.model.GBSDKUserModel;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class GBSharedPreferences {
    private static final String SHAREDPREFERENCES_DEVICE_ID = "SHAREDPREFERENCES_DEVICE_MODLE";
    private static final String SHAREDPREFERENCES_USER_MODLE = "SHAREDPREFERENCES_USER_MODLE";
    private static final String SHAREDPREFERENCES_USER_NAME_PSD = "SHAREDPREFERENCES_USER_NAME_PSD";
    private static final String SHAREDPREFERENCES_USER_COOKIES = "SHAREDPREFERENCES_USER_COOKIES";
    private static final String SHAREDPREFERENCES_FEEDBACK_TIMESTAMP = "SHAREDPREFERENCES_FEEDBACK_TIMESTAMP";
    private static final String SHAREDPREFERENCES_TIPS_TIMESTAMP = "SHAREDPREFERENCES_TIPS_TIMESTAMP";

    /**
     * The preferences of an encoded key: their file is named after the key, with "/" (which Base64
     * may hold and a file name may not) written as "_".
     */
    private static SharedPreferences preferences(Context context, String key) {
        return context.getSharedPreferences(key.replace('/', '_'), Context.MODE_PRIVATE);
    }


    /**
     * Any non-null time is stored. apply() updates memory at once and writes the file in the
     * background.
     */
    public static void saveFeedbackTimeStamp(Context context, String time) {
        if (time != null && time instanceof String) {
            String key = GBDES.encode(SHAREDPREFERENCES_FEEDBACK_TIMESTAMP);
            String value = GBDES.encode(time);
            SharedPreferences preferences = preferences(context, key);
            SharedPreferences.Editor edit = preferences.edit();
            edit.putString(key, value);
            edit.apply();
        }
    }

    public static String getFeedbackTimeStamp(Context context) {
        String key = GBDES.encode(SHAREDPREFERENCES_FEEDBACK_TIMESTAMP);
        SharedPreferences preferences = preferences(context, key);
        String timeStamp = "";
        if (preferences != null) {
            String value = preferences.getString(key, "");
            // With nothing stored, decoding "" still yields an empty string.
            timeStamp = GBDES.decode(value);
        }
        return timeStamp;
    }


    /**
     * Takes the query after the first '?' (the whole string if there is none) and splits it on
     * '&'. It returns the first parameter that contains name, with every "name=" removed, or "" if
     * none matches; e.g. "p?a=1&timestamp=42" with "timestamp" gives "42".
     */
    public static String getValueByName(String url, String name) {
        url = url.substring(url.indexOf("?") + 1);
        String[] params = url.split("&");
        String value = "";
        for (String param : params) {
            if (param.contains(name)) {
                value = param.replace(name + "=", "");
                break;
            }
        }
        return value;
    }

    public static void saveTipsTimeStamp(Context context, String time) {
        if (time != null && time instanceof String) {
            // Only the timestamp parameter of the URL-like string is stored, not the whole string.
            String timestamp = getValueByName(time, "timestamp");
            if (timestamp != null && timestamp instanceof String) {
                String key = GBDES.encode(SHAREDPREFERENCES_TIPS_TIMESTAMP);
                String value = GBDES.encode(timestamp);
                SharedPreferences preferences = preferences(context, key);
                SharedPreferences.Editor edit = preferences.edit();
                edit.putString(key, value);
                edit.apply();
            }
        }
    }

    public static boolean isNewTipsTimeStamp(Context context, String time) {
        if (time != null && time instanceof String && time.length() > 0) {
            String timestamp = getValueByName(time, "timestamp");
            // A timestamp counts as new when it isn't "0" and differs, ignoring case, from the
            // stored one. With nothing stored, any other nonempty value is new.
            if (timestamp != null && timestamp.compareToIgnoreCase("0") != 0 && timestamp.compareToIgnoreCase(getTipsTimeStamp(context)) != 0) {
                return true;
            }
        }
        return false;
    }

    public static String getTipsTimeStamp(Context context) {
        String key = GBDES.encode(SHAREDPREFERENCES_TIPS_TIMESTAMP);
        SharedPreferences preferences = preferences(context, key);
        String timeStamp = "";
        if (preferences != null) {
            String value = preferences.getString(key, "");
            timeStamp = GBDES.decode(value);
        }
        return timeStamp;
    }


    /**
     * Menu timestamps skip encoding: each menu ID names its own preferences file and is also the
     * key inside it.
     */
    public static void saveMenuTimeStamp(Context context, String menuId, String time) {
        if (time != null && time instanceof String) {
            SharedPreferences preferences = context.getSharedPreferences(menuId, Context.MODE_PRIVATE);
            SharedPreferences.Editor edit = preferences.edit();
            edit.putString(menuId, time);
            edit.apply();
        }
    }

    public static boolean isMenuTimeStamp(Context context, String menuId, String time) {
        // Follows the rule of isNewTipsTimeStamp, but applies it to the raw time and without the
        // length check.
        if (time != null && time.compareToIgnoreCase("0") != 0 && time.compareToIgnoreCase(getMenuTimeStamp(context, menuId)) != 0) {
            return true;
        }

        return false;
    }

    public static String getMenuTimeStamp(Context context, String menuId) {
        SharedPreferences preferences = context.getSharedPreferences(menuId, Context.MODE_PRIVATE);
        String timeStamp = "";
        if (preferences != null) {
            timeStamp = preferences.getString(menuId, "");
        }
        return timeStamp;
    }


    /**
     * getDeviceId calls this once it has a value, and getDeviceID returns the decoded copy on
     * later runs.
     */
    public static void saveDeviceID(Context context, String deviceID) {
        if (deviceID != null && deviceID instanceof String) {
            String key = GBDES.encode(SHAREDPREFERENCES_DEVICE_ID);
            String value = GBDES.encode(deviceID);
            SharedPreferences preferences = preferences(context, key);
            SharedPreferences.Editor edit = preferences.edit();
            edit.putString(key, value);
            edit.apply();
        }
    }

    public static String getDeviceID(Context context) {
        String key = GBDES.encode(SHAREDPREFERENCES_DEVICE_ID);
        SharedPreferences preferences = preferences(context, key);
        String deviceID = "";
        if (preferences != null) {
            deviceID = preferences.getString(key, "");
            deviceID = GBDES.decode(deviceID);
        }
        return deviceID;
    }

    /**
     * Two entries share one file: the encoded constant points to the encoded user name, and that
     * encoded name keys the encoded password. A new save overwrites the pointer, so getNamePsd
     * finds only the latest user; commit() writes synchronously.
     */
    public static void safeNamePsd(Context context, HashMap<String, String> namePsd, String userNameMapKey, String psdMapKey) {
        if (namePsd != null) {
            String userName = namePsd.get(userNameMapKey);
            String psd = namePsd.get(psdMapKey);
            String namePsdKey = GBDES.encode(SHAREDPREFERENCES_USER_NAME_PSD);
            String nameKey = GBDES.encode(userName);
            // A null user name or password makes GBDES.encode return null, and putString with a
            // null value acts as a remove.
            String nameValue = GBDES.encode(psd);
            SharedPreferences preferences = preferences(context, namePsdKey);
            SharedPreferences.Editor edit = preferences.edit();
            edit.putString(namePsdKey, nameKey);
            edit.putString(nameKey, nameValue);
            edit.commit();
        }
    }

    public static HashMap<String, String> getNamePsd(Context context, String userNameMapKey, String psdMapKey) {
        String namePsdKey = GBDES.encode(SHAREDPREFERENCES_USER_NAME_PSD);
        SharedPreferences preferences = preferences(context, namePsdKey);
        HashMap<String, String> namePsd = new HashMap<>();
        if (preferences != null) {
            // The stored pointer, still encoded, is the key for the password lookup. Both values
            // are decoded only afterwards, and the map always gets both entries.
            String nameKey = preferences.getString(namePsdKey, "");
            String nameValue = preferences.getString(nameKey, "");
            String userName = GBDES.decode(nameKey);
            String psd = GBDES.decode(nameValue);
            namePsd.put(userNameMapKey, userName);
            namePsd.put(psdMapKey, psd);
        }
        return namePsd;
    }

    /**
     * Counts consecutive failed commits in safeCookies. It is shared across calls and reset to 0
     * after a successful commit or when a commit fails after ten retries.
     */
    static int cookieSafeTimes = 0;

    public static void safeCookies(Context context, List<String> cookies) {
        if (context != null && cookies != null) {
            SharedPreferences preferences = preferences(context, GBDES.encode(SHAREDPREFERENCES_USER_COOKIES));
            SharedPreferences.Editor edit = preferences.edit();
            // The count is stored beside item_0 to item_{n-1} so getCookies knows how many to
            // read. Entries from a longer earlier list stay in the file but lie beyond the new
            // count.
            edit.putInt("EnvironNums", cookies.size());
            for (int i = 0; i < cookies.size(); i++) {
                String cookie = cookies.get(i);
                String value = GBDES.encode(cookie);
                edit.putString("item_" + i, value);
            }
            boolean saved = edit.commit();
            // A failed commit re-runs the whole save recursively, at most ten more times.
            if (!saved && cookieSafeTimes < 10) {
                cookieSafeTimes++;
                safeCookies(context, cookies);
            } else
                cookieSafeTimes = 0;
        }
    }

    public static List<String> getCookies(Context context) {
        List<String> cookies = new ArrayList<>();
        SharedPreferences preferences = preferences(context, GBDES.encode(SHAREDPREFERENCES_USER_COOKIES));
        int cookieCount = preferences.getInt("EnvironNums", 0);
        for (int i = 0; i < cookieCount; i++) {
            // A missing item reads as null, which GBDES.decode turns into an empty string, so the
            // list always has cookieCount entries.
            String cookie = preferences.getString("item_" + i, null);
            cookie = GBDES.decode(cookie);
            cookies.add(cookie);
        }
        return cookies;
    }

    public static void clearCookies(Context context) {
        SharedPreferences preferences = preferences(context, GBDES.encode(SHAREDPREFERENCES_USER_COOKIES));
        SharedPreferences.Editor edit = preferences.edit();
        // Clears only the cookie file, count included, so getCookies then returns an empty list.
        edit.clear().commit();
    }


    public static void saveUser(Context context, GBSDKUserModel user) throws Exception {
        // A non-null user passes only if its class implements Serializable; a null user fails the
        // test and throws.
        if (!(user instanceof Serializable)) {
            throw new Exception("User must implements Serializable");
        }
        // Fields are encoded into a fresh copy, so the caller's user object keeps its plain
        // values.
        GBSDKUserModel newUser = new GBSDKUserModel();

        String key = GBDES.encode(SHAREDPREFERENCES_USER_MODLE);
        SharedPreferences preferences = preferences(context, key);
        SharedPreferences.Editor edit = preferences.edit();

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        ObjectOutputStream oos = null;
        try {
            oos = new ObjectOutputStream(baos);
            if (user.psd != null) {
                // The password uses a key from GBMD5.md5String("1") instead of the default key,
                // and getUser must decode it with that same key. A null password stays null in the
                // copy.
                newUser.psd = GBDES.encode(GBMD5.md5String("1"), user.psd);
            }
            newUser.uid = GBDES.encode(user.uid);
            newUser.userName = GBDES.encode(user.userName);
            newUser.token = GBDES.encode(user.token);
            newUser.cookie = GBDES.encode(user.cookie);
            newUser.isBindEmail = user.isBindEmail;
            newUser.logintype = user.logintype;

            oos.writeObject(newUser);
            byte[] bytes = baos.toByteArray();
            // Base64.DEFAULT inserts line breaks; getUser also decodes with DEFAULT, which accepts
            // them.
            String modle = new String(Base64.encode(bytes, Base64.DEFAULT));
            edit.putString(key, modle);
            edit.commit();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static GBSDKUserModel getUser(Context context) {
        String key = GBDES.encode(SHAREDPREFERENCES_USER_MODLE);
        SharedPreferences preferences = preferences(context, key);
        String strModle = preferences.getString(key, "");
        // With nothing stored the bytes are empty, so ObjectInputStream's constructor throws an
        // IOException and the method returns null.
        byte[] base64 = Base64.decode(strModle.getBytes(), Base64.DEFAULT);
        ByteArrayInputStream bais = new ByteArrayInputStream(base64);
        ObjectInputStream ois = null;
        GBSDKUserModel user = null;
        try {
            ois = new ObjectInputStream(bais);
            user = (GBSDKUserModel) ois.readObject();
            if (user != null && user instanceof GBSDKUserModel) {
                // Fields are decoded in place on the deserialized copy. Any value that fails to
                // decode, null included, becomes an empty string.
                user.psd = GBDES.decode(GBMD5.md5String("1"), user.psd);
                user.uid = GBDES.decode(user.uid);
                user.userName = GBDES.decode(user.userName);
                user.token = GBDES.decode(user.token);
                user.cookie = GBDES.decode(user.cookie);
            }
        } catch (IOException e) {
        } catch (ClassNotFoundException e) {
        }

        return user;
    }

}
