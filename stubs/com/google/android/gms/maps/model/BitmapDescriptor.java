// Stand-in for Google Play services Maps (not available here): a marker's look, here only the
// colour the stand-in map draws the marker with.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    private final int mColor;

    BitmapDescriptor(int color) {
        mColor = color;
    }

    public int getColor() {
        return mColor;
    }
}
