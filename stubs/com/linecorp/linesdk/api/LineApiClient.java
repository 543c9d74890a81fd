// Plain stand-in for the Line SDK in this project: the Line API client of one channel.
package com.linecorp.linesdk.api;

import com.linecorp.linesdk.LineAccessToken;

public class LineApiClient {

    LineApiClient() {}

    /** Drops the access token of the current login. */
    public void logout() {
        LineAccessToken.setCurrent(null);
    }
}
