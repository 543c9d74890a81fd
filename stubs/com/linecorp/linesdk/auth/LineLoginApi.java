// Plain stand-in for the Line SDK in this project: builds the intent of the Line sign-in screen and
// reads its answer from the extras below.
package com.linecorp.linesdk.auth;

import android.content.Context;
import android.content.Intent;

import com.linecorp.linesdk.LineAccessToken;
import com.linecorp.linesdk.LineApiError;
import com.linecorp.linesdk.LineApiResponseCode;
import com.linecorp.linesdk.LineCredential;
import com.linecorp.linesdk.LineProfile;

public final class LineLoginApi {

    public static final String ACTION_SIGN_IN = "com.linecorp.linesdk.stub.SIGN_IN";
    /** Sent to the sign-in screen: the channel id. */
    public static final String EXTRA_CHANNEL_ID = "com.linecorp.linesdk.stub.CHANNEL_ID";
    /** Answered by the sign-in screen: the profile and token of a login, or an error message. */
    public static final String EXTRA_USER_ID = "com.linecorp.linesdk.stub.USER_ID";
    public static final String EXTRA_DISPLAY_NAME = "com.linecorp.linesdk.stub.DISPLAY_NAME";
    public static final String EXTRA_TOKEN = "com.linecorp.linesdk.stub.TOKEN";
    public static final String EXTRA_ERROR = "com.linecorp.linesdk.stub.ERROR";

    private LineLoginApi() {}

    public static Intent getLoginIntent(Context context, String channelId) {
        // The SDK sets up its encryption salt before its first login.
        com.linecorp.linesdk.a.c.a(context);
        return new Intent(ACTION_SIGN_IN).putExtra(EXTRA_CHANNEL_ID, channelId);
    }

    /** No answer (the screen was left) is CANCEL; an error message or no user id is INTERNAL_ERROR. */
    public static LineLoginResult getLoginResultFromIntent(Intent data) {
        if (data == null || data.getExtras() == null || data.getExtras().isEmpty()) {
            return new LineLoginResult(LineApiResponseCode.CANCEL, null, null, new LineApiError("canceled by user"));
        }
        String error = data.getStringExtra(EXTRA_ERROR);
        String userId = data.getStringExtra(EXTRA_USER_ID);
        if (error != null || userId == null) {
            return new LineLoginResult(LineApiResponseCode.INTERNAL_ERROR, null, null,
                    new LineApiError(error != null ? error : "login result without user id"));
        }
        LineCredential credential = null;
        String token = data.getStringExtra(EXTRA_TOKEN);
        if (token != null) {
            LineAccessToken accessToken = new LineAccessToken(token);
            LineAccessToken.setCurrent(accessToken);
            credential = new LineCredential(accessToken);
        }
        return new LineLoginResult(LineApiResponseCode.SUCCESS,
                new LineProfile(userId, data.getStringExtra(EXTRA_DISPLAY_NAME)), credential, null);
    }
}
