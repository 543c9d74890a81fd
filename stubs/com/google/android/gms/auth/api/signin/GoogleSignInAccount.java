// Plain stand-in for Google sign-in in this project: the signed-in Google account.
package com.google.android.gms.auth.api.signin;

/**
 * Keeps only id, name, email and ID token; Google's class also has getPhotoUrl.
 */
public class GoogleSignInAccount {

    private final String mId;
    private final String mDisplayName;
    private final String mEmail;
    private final String mIdToken;

    GoogleSignInAccount(String id, String displayName, String email, String idToken) {
        mId = id;
        mDisplayName = displayName;
        mEmail = email;
        mIdToken = idToken;
    }

    public String getId() {
        return mId;
    }

    public String getDisplayName() {
        return mDisplayName;
    }

    public String getEmail() {
        return mEmail;
    }

    public String getIdToken() {
        return mIdToken;
    }
}
