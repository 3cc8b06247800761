// Stand-in for Google Play services Maps (not available here): a marker placed on a GoogleMap.
// It keeps its own position and asks the map that owns it (its Host) to redraw it and
// to show or hide its info window.
package com.google.android.gms.maps.model;

public final class Marker {

    /**
     * What the owning map does for its markers.
     */
    public interface Host {
        void onMarkerChanged(Marker marker);

        void showInfoWindow(Marker marker);

        void hideInfoWindow(Marker marker);

        boolean isInfoWindowShown(Marker marker);
    }

    private final Host mHost;
    private LatLng mPosition;
    private BitmapDescriptor mIcon;

    public Marker(Host host, MarkerOptions options) {
        if (options.getPosition() == null) {
            throw new IllegalArgumentException("Marker position must be set");
        }
        mHost = host;
        mPosition = options.getPosition();
        mIcon = options.getIcon() != null ? options.getIcon() : BitmapDescriptorFactory.defaultMarker();
    }

    public LatLng getPosition() {
        return mPosition;
    }

    public void setPosition(LatLng position) {
        if (position == null) {
            throw new IllegalArgumentException("Marker position must not be null");
        }
        mPosition = position;
        mHost.onMarkerChanged(this);
    }

    public BitmapDescriptor getIcon() {
        return mIcon;
    }

    public void showInfoWindow() {
        mHost.showInfoWindow(this);
    }

    public void hideInfoWindow() {
        mHost.hideInfoWindow(this);
    }

    public boolean isInfoWindowShown() {
        return mHost.isInfoWindowShown(this);
    }

    @Override
    public String toString() {
        return "Marker{position=" + mPosition + "}";
    }
}
