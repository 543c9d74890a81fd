/*
 * Forwards a click to onMultiClick only once 500 ms have passed since the last forwarded click.
 */
package com.dorsator.sdk.util;

import android.view.View;

/**
 * 防抖点击事件
 */
public abstract class GBOnMultiClickListener implements View.OnClickListener {
    //两次点击按钮之间的点击间隔不能少于500毫秒
    private static final int MIN_CLICK_DELAY_TIME = 500;

    /**
     * Static, so every instance shares it: a click on one view blocks clicks on all others for 500
     * ms. Rejected clicks don't move it.
     */
    private static long lastClickTime = 0;

    public abstract void onMultiClick(View v);

    @Override
    public void onClick(View v) {
        long curClickTime = System.currentTimeMillis();
        if ((curClickTime - lastClickTime) >= MIN_CLICK_DELAY_TIME) {
            lastClickTime = curClickTime;
            onMultiClick(v);
        }
    }
}
