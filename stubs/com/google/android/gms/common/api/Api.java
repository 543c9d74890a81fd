// Plain stand-in for Google Play services in this project: names an API that a GoogleApiClient
// is built with, and the type of its options.
package com.google.android.gms.common.api;

public final class Api<O> {

    private final String mName;

    public Api(String name) {
        mName = name;
    }

    @Override
    public String toString() {
        return mName;
    }
}
