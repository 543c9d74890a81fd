/*
 * Switches the app's locale at run time and remembers the choice in the private "data" shared
 * preferences under "lang". init must run first: it keeps the context and its Resources in static
 * fields, then reapplies any saved code through changeLanguage. changeLanguage maps a code to a
 * Locale, updates the stored Resources' configuration, and saves the code so the next init
 * restores it.
 */
package com.dorsator.sdk.util.language;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.util.DisplayMetrics;

import java.util.Locale;

public class GBChangeLanguageHelper {

    private static Resources mResources;
    private static Context mContext = null;

    public static void changeLanguage(String lang){

        Configuration config = mResources.getConfiguration();
        DisplayMetrics dm = mResources.getDisplayMetrics();
        String safe = "";
        Locale targetLocale = null;
        // Codes vi, id and default fall back to the English locale but save their own code, so
        // after a restart init maps them to English again.
        switch (lang) {
            case "en":
                safe = "en";
                targetLocale = Locale.ENGLISH;
                break;

            case "zh-cn":
                safe = lang;
                targetLocale = Locale.SIMPLIFIED_CHINESE;
                break;

            case "zh-hk":
                safe = lang;
                targetLocale = Locale.TRADITIONAL_CHINESE;
                break;

            case "th":
                safe = "th";
                targetLocale = new Locale("th", "TH");
                mContext.createConfigurationContext(config);
                break;
            case "vi":
                safe = "vi";
                targetLocale = Locale.ENGLISH;
                break;
            case "id":
                safe = "id";
                targetLocale = Locale.ENGLISH;
                break;
            case "de":
                safe = "de";
                targetLocale = new Locale("de", "DE");
                break;
            case "default":
                safe = "default";
                targetLocale = Locale.ENGLISH;
                break;
            default:
                break;
        }

        // Layout direction is taken from the same locale; API 17 and later use setLocale, while
        // older versions set the public locale field.
        config.setLayoutDirection(targetLocale);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            config.setLocale(targetLocale);
        } else {
            config.locale = targetLocale;
        }

        // Changes the Resources kept by init, so strings read through it afterwards use the new
        // locale.
        mResources.updateConfiguration(config, dm);
        safeLanguage(safe);
    }

    private static String getLanguage(){
        if(mContext != null){
            // Returns null when nothing was saved, and init then leaves the locale alone.
            SharedPreferences sp = mContext.getSharedPreferences("data", Context.MODE_PRIVATE);
            return sp.getString("lang", null);
        }

        return null;
    }

    public static void init(Context context){
        mResources = context.getResources();
        mContext = context;

        String lang = getLanguage();
        if(lang != null){
            changeLanguage(lang);
        }
    }

    private static void safeLanguage(String lang){

        if(mContext != null){
            SharedPreferences sp = mContext.getSharedPreferences("data", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putString("lang", lang);
            editor.apply();
        }
    }
}
