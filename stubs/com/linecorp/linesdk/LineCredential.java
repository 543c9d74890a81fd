// Plain stand-in for the Line SDK in this project: the credential of a Line login.
package com.linecorp.linesdk;

public class LineCredential {

    private final LineAccessToken mAccessToken;

    public LineCredential(LineAccessToken accessToken) {
        mAccessToken = accessToken;
    }

    public LineAccessToken getAccessToken() {
        return mAccessToken;
    }
}
