// Stand-in for Google Play services Maps (not available here): a camera move, turned into the
// new camera position by the map that applies it (it knows its current camera and its size).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public abstract class CameraUpdate {

    CameraUpdate() {
    }

    /**
     * The camera after this move, from the current camera and the map's size in pixels.
     */
    abstract CameraPosition resolve(CameraPosition current, int width, int height, float density);
}
