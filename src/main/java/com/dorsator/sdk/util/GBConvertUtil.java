/*
 * Parses a string into an int, float or double, returning the given default when the string is
 * null or empty or its parse throws; e.g. convertToInt("3.5", 0) gives 0, because Integer.parseInt
 * rejects a decimal point.
 */
package com.dorsator.sdk.util;

import android.text.TextUtils;

public class GBConvertUtil {
    public static int convertToInt(String content, int defauitValue){
        int number = defauitValue;
        if (!TextUtils.isEmpty(content)) {
            try {
                number = Integer.parseInt(content);
            }catch (Exception e){
            }
        }
        return number;
    }

    public static float convertToFloat(String content, float defauitValue){
        float number = defauitValue;
        if (!TextUtils.isEmpty(content)) {
            try {
                number = Float.parseFloat(content);
            }catch (Exception e){
            }
        }
        return number;
    }

    public static double convertToDouble(String content, double defauitValue){
        double number = defauitValue;
        if (!TextUtils.isEmpty(content)) {
            try {
                number = Double.parseDouble(content);
            }catch (Exception e){
            }
        }
        return number;
    }
}
