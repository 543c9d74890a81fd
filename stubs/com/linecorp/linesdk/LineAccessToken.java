// Plain stand-in for the Line SDK in this project: a Line access token; the current one is set by a
// login and cleared by LineApiClient.logout.
package com.linecorp.linesdk;

public class LineAccessToken {

    private static LineAccessToken sCurrent;

    private final String mTokenString;

    public LineAccessToken(String tokenString) {
        mTokenString = tokenString;
    }

    public static synchronized LineAccessToken getCurrent() {
        return sCurrent;
    }

    public static synchronized void setCurrent(LineAccessToken token) {
        sCurrent = token;
    }

    public String getTokenString() {
        return mTokenString;
    }
}
