// Plain stand-in for Google sign-in in this project: the outcome of the sign-in screen.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInResult {

    private final GoogleSignInAccount mAccount;

    GoogleSignInResult(GoogleSignInAccount account) {
        mAccount = account;
    }

    /** Null when the sign-in was canceled or failed. */
    public GoogleSignInAccount getSignInAccount() {
        return mAccount;
    }
}
