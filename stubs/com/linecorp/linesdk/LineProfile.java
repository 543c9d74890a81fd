// Plain stand-in for the Line SDK in this project: the profile of the signed-in Line user.
package com.linecorp.linesdk;

public class LineProfile {

    private final String mUserId;
    private final String mDisplayName;

    public LineProfile(String userId, String displayName) {
        mUserId = userId;
        mDisplayName = displayName;
    }

    public String getUserId() {
        return mUserId;
    }

    public String getDisplayName() {
        return mDisplayName;
    }
}
