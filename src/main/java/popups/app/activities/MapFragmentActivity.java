/*
 * A BaseMenuFragmentActivity whose handleGetDirectionsResult hook has an empty body.
 */
package popups.app.activities;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;

public class MapFragmentActivity extends BaseMenuFragmentActivity {

    public void handleGetDirectionsResult(ArrayList<LatLng> directionPoints) {

    }
}
