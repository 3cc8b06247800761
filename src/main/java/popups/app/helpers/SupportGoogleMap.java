package popups.app.helpers;

import android.content.Context;
import android.location.Location;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import popups.app.models.SupportMarker;

/**
 * Wraps the GoogleMap of a SupportMapFragment for the screens that pick a location on a map.
 */
public class SupportGoogleMap {

    // zoom used when the camera is first placed on a location (street level)
    private static final float INITIAL_ZOOM = 15f;

    private final GoogleMap mGoogleMap;

    private SupportGoogleMap(GoogleMap googleMap) {
        mGoogleMap = googleMap;
    }

    // The context is not needed by the map itself: it lives in the fragment's activity.
    public static SupportGoogleMap newInstance(Context context, SupportMapFragment fragment) {
        return new SupportGoogleMap(fragment.getMap());
    }

    public void setMyLocationEnabled(boolean enabled) {
        mGoogleMap.setMyLocationEnabled(enabled);
    }

    public void setOnMapClickListener(GoogleMap.OnMapClickListener listener) {
        mGoogleMap.setOnMapClickListener(listener);
    }

    public void setInfoWindowAdapter(GoogleMap.InfoWindowAdapter adapter) {
        mGoogleMap.setInfoWindowAdapter(adapter);
    }

    /**
     * The location the map's location layer knows, or null.
     */
    public Location getMyLocation() {
        return mGoogleMap.getMyLocation();
    }

    /**
     * Centres the camera on latLng at street level, without animation.
     */
    public void setInitialCameraPosition(LatLng latLng) {
        mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, INITIAL_ZOOM));
    }

    public SupportMarker addMarker(MarkerOptions options) {
        return new SupportMarker(mGoogleMap.addMarker(options));
    }

    /**
     * Moves the marker to the options' position. An open
     * info window is rebuilt so that it shows the new data.
     */
    public void updateMarker(SupportMarker marker, MarkerOptions options) {
        marker.getMarker().setPosition(options.getPosition());
        if (marker.getMarker().isInfoWindowShown()) {
            marker.getMarker().hideInfoWindow();
            marker.getMarker().showInfoWindow();
        }
    }

    public void animateCamera(CameraUpdate update, int durationMs, GoogleMap.CancelableCallback callback) {
        mGoogleMap.animateCamera(update, durationMs, callback);
    }
}
