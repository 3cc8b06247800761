// Stand-in for Google Play services Maps (not available here): makes marker looks.
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory {
    private static final int DEFAULT_MARKER_COLOR = 0xFFE53935;

    private BitmapDescriptorFactory() {
    }

    /**
     * The usual red marker.
     */
    public static BitmapDescriptor defaultMarker() {
        return new BitmapDescriptor(DEFAULT_MARKER_COLOR);
    }
}
