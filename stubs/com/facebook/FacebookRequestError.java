// Stand-in for the Facebook SDK 3 (not available here): why a Graph API request failed.
package com.facebook;

public final class FacebookRequestError {
    private final String mErrorMessage;

    FacebookRequestError(String errorMessage) {
        mErrorMessage = errorMessage;
    }

    @Override
    public String toString() {
        return "FacebookRequestError{" + mErrorMessage + "}";
    }
}
