package com.dorsator.sdk.util.log.logtext;

import android.util.Log;

/**
 * Writes text to Android's log at the error level under its tag.
 */
public class ErrorLogText {

    private final String mTag;

    public ErrorLogText(String tag) {
        mTag = tag;
    }

    public void setup(String text) {
        Log.e(mTag, text);
    }
}
