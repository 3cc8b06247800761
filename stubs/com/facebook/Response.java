// Stand-in for the Facebook SDK 3 (not available here): the outcome of a Graph API request.
package com.facebook;

public class Response {
    private final FacebookRequestError mError;

    Response(FacebookRequestError error) {
        mError = error;
    }

    /**
     * Null when the request succeeded.
     */
    public FacebookRequestError getError() {
        return mError;
    }
}
