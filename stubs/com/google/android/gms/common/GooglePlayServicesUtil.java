// Stand-in for Google Play services (not available here): builds the error dialog shown for a
// connection error that the user cannot resolve.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;

public final class GooglePlayServicesUtil {

    private GooglePlayServicesUtil() {
    }

    /**
     * An AlertDialog explaining the error, with an OK button that closes it. requestCode is kept
     * for the callers' signature; this dialog starts nothing.
     */
    public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode) {
        return new AlertDialog.Builder(activity)
                .setTitle("Google Play services")
                .setMessage(messageFor(errorCode))
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }

    private static String messageFor(int errorCode) {
        switch (errorCode) {
            case ConnectionResult.SERVICE_MISSING:
                return "Google Play services is missing on this device.";
            case ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED:
                return "Google Play services needs to be updated.";
            case ConnectionResult.SERVICE_DISABLED:
                return "Google Play services is disabled.";
            case ConnectionResult.NETWORK_ERROR:
                return "A network error occurred. Please try again.";
            default:
                return "Google Play services could not connect ("
                        + ConnectionResult.describe(errorCode) + ").";
        }
    }
}
