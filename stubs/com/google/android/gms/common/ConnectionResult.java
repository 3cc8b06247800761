// Stand-in for Google Play services (not available here): the result of a failed GoogleApiClient
// connection. A sign-in result is resolved by starting the system account chooser for a result,
// as a person would pick (or cancel picking) an account.
package com.google.android.gms.common;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.IntentSender;

public final class ConnectionResult {
    public static final int SUCCESS = 0;
    public static final int SERVICE_MISSING = 1;
    public static final int SERVICE_VERSION_UPDATE_REQUIRED = 2;
    public static final int SERVICE_DISABLED = 3;
    public static final int SIGN_IN_REQUIRED = 4;
    public static final int INVALID_ACCOUNT = 5;
    public static final int RESOLUTION_REQUIRED = 6;
    public static final int NETWORK_ERROR = 7;
    public static final int INTERNAL_ERROR = 8;

    private final int mErrorCode;

    public ConnectionResult(int errorCode) {
        mErrorCode = errorCode;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    /**
     * Only the sign-in results can be resolved by the user (by choosing an account).
     */
    public boolean hasResolution() {
        return mErrorCode == SIGN_IN_REQUIRED || mErrorCode == RESOLUTION_REQUIRED;
    }

    /**
     * Starts the account chooser for a result with the given request code. The activity gets
     * onActivityResult(requestCode, ...) when the chooser closes (under Robolectric the start is
     * only recorded: a test answers it with ShadowActivity.receiveResult).
     */
    public void startResolutionForResult(Activity activity, int requestCode)
            throws IntentSender.SendIntentException {
        if (!hasResolution()) {
            throw new IntentSender.SendIntentException("No resolution for error " + mErrorCode);
        }
        Intent chooser = AccountManager.newChooseAccountIntent(null, null,
                new String[] {"com.google"}, null, null, null, null);
        try {
            activity.startActivityForResult(chooser, requestCode);
        } catch (ActivityNotFoundException e) {
            throw new IntentSender.SendIntentException(e.getMessage());
        }
    }

    static String describe(int errorCode) {
        switch (errorCode) {
            case SUCCESS:
                return "SUCCESS";
            case SERVICE_MISSING:
                return "SERVICE_MISSING";
            case SERVICE_VERSION_UPDATE_REQUIRED:
                return "SERVICE_VERSION_UPDATE_REQUIRED";
            case SERVICE_DISABLED:
                return "SERVICE_DISABLED";
            case SIGN_IN_REQUIRED:
                return "SIGN_IN_REQUIRED";
            case INVALID_ACCOUNT:
                return "INVALID_ACCOUNT";
            case RESOLUTION_REQUIRED:
                return "RESOLUTION_REQUIRED";
            case NETWORK_ERROR:
                return "NETWORK_ERROR";
            case INTERNAL_ERROR:
                return "INTERNAL_ERROR";
            default:
                return "UNKNOWN_ERROR_CODE(" + errorCode + ")";
        }
    }

    @Override
    public String toString() {
        return "ConnectionResult{" + describe(mErrorCode) + "}";
    }
}
