package com.dorsator.sdk.util.log.logtext;

import android.util.Log;

/**
 * Writes text to Android's log at the warn level under its tag.
 */
public class WarnLogText {

    private final String mTag;

    public WarnLogText(String tag) {
        mTag = tag;
    }

    public void setup(String text) {
        Log.w(mTag, text);
    }
}
