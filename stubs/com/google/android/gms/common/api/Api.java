// Stand-in for Google Play services (not available here): an API a GoogleApiClient is built
// with. Each API decides whether a client can connect (e.g. Plus needs a signed-in account).
package com.google.android.gms.common.api;

import com.google.android.gms.common.ConnectionResult;

public class Api {
    private final String mName;

    protected Api(String name) {
        mName = name;
    }

    public String getName() {
        return mName;
    }

    /**
     * Called when the client connects; returns ConnectionResult.SUCCESS or the error code that
     * makes the connection fail. An API with no requirement always connects.
     */
    protected int onClientConnect(GoogleApiClient client) {
        return ConnectionResult.SUCCESS;
    }

    @Override
    public String toString() {
        return mName;
    }
}
