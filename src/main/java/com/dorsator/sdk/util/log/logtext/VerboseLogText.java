package com.dorsator.sdk.util.log.logtext;

import android.util.Log;

/**
 * Writes text to Android's log at the verbose level under its tag.
 */
public class VerboseLogText {

    private final String mTag;

    public VerboseLogText(String tag) {
        mTag = tag;
    }

    public void setup(String text) {
        Log.v(mTag, text);
    }
}
