/*
 * Process-wide debounce: isDoubleClick returns true when the previous call came within 500 ms.
 * Rejected calls also move lastClickTime, so taps at 0, 400 and 800 ms give false, true, true.
 */
package com.dorsator.sdk.util;

public class GBNoDoubleClickUtils {
    private static long lastClickTime;    //上次点击的时间
    private static final int SPACE_TIME = 500;    //时间间隔

    public static void initLastClickTime() {
        lastClickTime = 0;
    }

    public synchronized static boolean isDoubleClick() {
        long currentTime = System.currentTimeMillis();     //当前系统时间
        boolean isClick = currentTime - lastClickTime > SPACE_TIME;     //是否允许点击
        lastClickTime = currentTime;     //记录当前时间
        return !isClick;        //返回是否为重复点击
    }
}
