package com.dorsator.sdk.util.log.logtext;

import android.util.Log;

/**
 * Writes text to Android's log at the debug level under its tag.
 */
public class DebugLogText {

    private final String mTag;

    public DebugLogText(String tag) {
        mTag = tag;
    }

    public void setup(String text) {
        Log.d(mTag, text);
    }
}
