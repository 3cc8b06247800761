/*
 * Reads a device position once at construction: the last known network fix is taken first, and the
 * GPS fix only if that is null. The same listener is then registered with both enabled providers
 * on the main looper, and it overwrites the shared location field. The coordinate getters and
 * canGetLocation all read that field, and the getters fall back to 0 when it is still null.
 * showSettingsAlert offers to open the system location settings.
 */
package popups.app.helpers;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;

public class GPSTracker {

    private static final String TAG = GPSTracker.class.getSimpleName();

    // Minimum distance (meters) and time (milliseconds) between location updates
    private static final float MIN_DISTANCE_CHANGE_FOR_UPDATES = 10;
    /**
     * 1000 * 60 is 60000 ms, so updates arrive at most once a minute.
     */
    private static final long MIN_TIME_BW_UPDATES = 1000 * 60;

    private final Context mContext;
    private LocationManager locationManager;
    private Location location;
    private boolean isGPSEnabled = false;
    private boolean isNetworkEnabled = false;

    /**
     * Runs on the main looper because both registrations pass Looper.getMainLooper(), so the
     * constructor may be called from a thread without a looper.
     */
    private final LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location newLocation) {
            // A null update leaves the previous fix in place.
            if (newLocation != null) {
                location = newLocation;
            }
        }
    };

    public GPSTracker(Context context) {
        this.mContext = context;
        getLocation();
    }

    /**
     * Both flags and the location are reset from the providers here, and canGetLocation depends on
     * them.
     */
    private Location getLocation() {
        try {
            locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
            if (locationManager == null) {
                return null;
            }

            isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

            if (isNetworkEnabled) {
                location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER,
                        MIN_TIME_BW_UPDATES, MIN_DISTANCE_CHANGE_FOR_UPDATES, locationListener,
                        Looper.getMainLooper());
            }
            if (isGPSEnabled) {
                // The network fix wins when both exist; GPS only fills a missing value.
                if (location == null) {
                    location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                }
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
                        MIN_TIME_BW_UPDATES, MIN_DISTANCE_CHANGE_FOR_UPDATES, locationListener,
                        Looper.getMainLooper());
            }
        } catch (SecurityException e) {
            // Without location permission, any fix read before the failure is kept and no further
            // updates are registered.
            Log.e(TAG, "Location permission not granted", e);
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "Location provider unavailable", e);
        }
        return location;
    }

    public boolean canGetLocation() {
        // True only with an enabled provider and a fix in hand; a provider that is enabled but has
        // no fix yet gives false.
        return (isGPSEnabled || isNetworkEnabled) && location != null;
    }

    public double getLatitude() {
        if (location != null) {
            return location.getLatitude();
        }
        // 0 is also a real coordinate, so check canGetLocation first to tell "no fix" from the
        // equator.
        return 0;
    }

    public double getLongitude() {
        if (location != null) {
            return location.getLongitude();
        }
        return 0;
    }

    /**
     * Builds the dialog from mContext, so that context must be able to show dialogs and start
     * activities.
     */
    public void showSettingsAlert() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(mContext);
        alertDialog.setTitle("GPS settings");
        alertDialog.setMessage("Location services are not enabled. Do you want to go to the settings menu?");
        alertDialog.setPositiveButton("Settings", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                mContext.startActivity(intent);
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
}
