package popups.app.models;

import com.google.android.gms.maps.model.Marker;

/**
 * A marker placed through SupportGoogleMap. It wraps the map's Marker, which stays the same object
 * while SupportGoogleMap.updateMarker moves it.
 */
public class SupportMarker {

    private final Marker mMarker;

    public SupportMarker(Marker marker) {
        mMarker = marker;
    }

    public Marker getMarker() {
        return mMarker;
    }
}
