// Stand-in for Google Play services Maps (not available here): makes the camera moves the app
// uses.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {

    private CameraUpdateFactory() {
    }

    /**
     * Centres the camera on latLng, keeping the zoom.
     */
    public static CameraUpdate newLatLng(final LatLng latLng) {
        return new CameraUpdate() {
            @Override
            CameraPosition resolve(CameraPosition current, int width, int height, float density) {
                return new CameraPosition(latLng, current.zoom);
            }
        };
    }

    public static CameraUpdate newLatLngZoom(final LatLng latLng, final float zoom) {
        return new CameraUpdate() {
            @Override
            CameraPosition resolve(CameraPosition current, int width, int height, float density) {
                return new CameraPosition(latLng, GoogleMap.clampZoom(zoom));
            }
        };
    }

    /**
     * Centres the camera on the bounds with the largest zoom that keeps them inside the map, less
     * padding pixels on each side.
     */
    public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int padding) {
        return new CameraUpdate() {
            @Override
            CameraPosition resolve(CameraPosition current, int width, int height, float density) {
                double availableWidth = Math.max(1, width - 2 * padding);
                double availableHeight = Math.max(1, height - 2 * padding);
                double latSpan = bounds.northeast.latitude - bounds.southwest.latitude;
                double lngSpan = bounds.northeast.longitude - bounds.southwest.longitude;
                double pixelsPerDegree = Double.POSITIVE_INFINITY;
                if (lngSpan > 0) {
                    pixelsPerDegree = Math.min(pixelsPerDegree, availableWidth / lngSpan);
                }
                if (latSpan > 0) {
                    pixelsPerDegree = Math.min(pixelsPerDegree, availableHeight / latSpan);
                }
                float zoom = GoogleMap.zoomForPixelsPerDegree(pixelsPerDegree, density);
                return new CameraPosition(bounds.getCenter(), zoom);
            }
        };
    }
}
