/*
 * Static helpers for screens: toasts, settings dialogs, one shared progress dialog, logging the
 * signing key hash, great-circle distance and reformatting server timestamps. The progress dialog
 * is static state, so only one is tracked at a time. openProgressDialog closes any earlier one
 * before showing a new one.
 */
package popups.app.helpers;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.provider.Settings;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.maps.model.LatLng;

import java.security.MessageDigest;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class UtilitiesHelper {

    private static final String TAG = UtilitiesHelper.class.getSimpleName();

    /**
     * Mean earth radius in miles; it sets the unit of calculationByDistance.
     */
    private static final double EARTH_RADIUS_MILES = 3958.8;
    private static final String SERVER_DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
    private static final String DISPLAY_DATE_FORMAT = "MMM d, yyyy h:mm a";

    /**
     * Holds a Context through its dialog, so it should be closed before its screen goes away.
     */
    private static ProgressDialog progressDialog;

    public static void openToast(Context context, String message) {
        // Toast text must not be null, so a null message shows an empty toast.
        Toast.makeText(context, message == null ? "" : message, Toast.LENGTH_LONG).show();
    }

    // Logs the key hash of the signing certificate, as registered with Facebook
    public static void showHashKey(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(),
                    PackageManager.GET_SIGNATURES);
            if (info.signatures == null) {
                return;
            }
            for (Signature signature : info.signatures) {
                // "SHA" selects SHA-1, and NO_WRAP keeps the Base64 hash on one log line.
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                Log.d(TAG, "KeyHash: " + Base64.encodeToString(md.digest(), Base64.NO_WRAP));
            }
        } catch (Exception e) {
            // A missing package name or hash algorithm only logs here; nothing is thrown to the
            // caller.
            Log.e(TAG, "Unable to compute key hash", e);
        }
    }

    /**
     * Opens the Wi-Fi settings screen, unlike GPSTracker's alert, which opens the location
     * settings.
     */
    public static void showSettingsAlert(final Context context) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
        alertDialog.setTitle("No Internet Connection");
        alertDialog.setMessage("There is no network connection. Do you want to open the settings?");
        alertDialog.setPositiveButton("Settings", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                context.startActivity(intent);
            }
        });
        alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        alertDialog.show();
    }

    public static void openProgressDialog(Context context, String message) {
        closeProgressDialog();
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(message);
        // Only taps outside are blocked; the back key can still cancel the dialog.
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
    }

    public static void closeProgressDialog() {
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The field is cleared in finally, so a failed dismiss, for example after the window
            // is gone, does not leave a stale dialog for the next call.
            progressDialog = null;
        }
    }

    // Great-circle distance in miles (haversine formula)
    public static double calculationByDistance(LatLng startP, LatLng endP) {
        double lat1 = Math.toRadians(startP.latitude);
        double lat2 = Math.toRadians(endP.latitude);
        double dLat = lat2 - lat1;
        double dLon = Math.toRadians(endP.longitude - startP.longitude);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        // Rounding can push sqrt(a) slightly above 1 for nearly opposite points, and asin would
        // then return NaN.
        double c = 2 * Math.asin(Math.min(1.0, Math.sqrt(a)));
        return EARTH_RADIUS_MILES * c;
    }

    /**
     * Returns "" for null and the input unchanged when it does not match the server pattern
     * exactly.
     */
    public static String getDateTimeFormat(String dateTime) {
        if (dateTime == null) {
            return "";
        }
        SimpleDateFormat serverFormat = new SimpleDateFormat(SERVER_DATE_FORMAT, Locale.US);
        // Non-lenient parsing rejects out-of-range fields such as month 13 instead of rolling them
        // over.
        serverFormat.setLenient(false);
        SimpleDateFormat displayFormat = new SimpleDateFormat(DISPLAY_DATE_FORMAT, Locale.US);
        try {
            Date date = serverFormat.parse(dateTime.trim());
            return displayFormat.format(date);
        } catch (ParseException e) {
            return dateTime;
        }
    }
}
