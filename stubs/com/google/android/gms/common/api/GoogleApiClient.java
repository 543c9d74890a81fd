// Plain stand-in for Google Play services in this project: keeps the APIs and options it is built
// with.
package com.google.android.gms.common.api;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class GoogleApiClient {

    private final Map<Api<?>, Object> mApis;

    private GoogleApiClient(Map<Api<?>, Object> apis) {
        mApis = apis;
    }

    /** The options the API was added with, or null when it was not added. */
    @SuppressWarnings("unchecked")
    public <O> O getOptions(Api<O> api) {
        return (O) mApis.get(api);
    }

    public static final class Builder {
        private final Map<Api<?>, Object> mApis = new HashMap<>();

        public Builder(Context context) {
        }

        public <O> Builder addApi(Api<O> api, O options) {
            mApis.put(api, options);
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(new HashMap<>(mApis));
        }
    }
}
