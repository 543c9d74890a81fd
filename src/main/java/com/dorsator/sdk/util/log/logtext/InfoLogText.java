package com.dorsator.sdk.util.log.logtext;

import android.util.Log;

/**
 * Writes text to Android's log at the info level under its tag.
 */
public class InfoLogText {

    private final String mTag;

    public InfoLogText(String tag) {
        mTag = tag;
    }

    public void setup(String text) {
        Log.i(mTag, text);
    }
}
