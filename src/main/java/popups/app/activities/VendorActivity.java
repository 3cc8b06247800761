/*
 * Shows vendors passed in through the launching intent, either as a list or as map markers, with a
 * ViewFlipper switched by the action bar's right text button. onCreate fills the list adapter,
 * turns each vendor with a known category into a CustomMarker and adds its position to a bounds
 * builder, then calls initilizeMap and plotMarkers in that order. plotMarkers fills
 * mMarkersHashMap, which the info-window adapter and the info-window click listener later read. A
 * tutorial overlay is shown once, tracked in preferences. Tapping a list row or a marker's info
 * window opens VendorDetailsActivity with the vendor id.
 */
package popups.app.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.github.amlcurran.showcaseview.ShowcaseView;
import com.github.amlcurran.showcaseview.targets.ViewTarget;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;

import popups.app.R;
import popups.app.adapters.CustomListVendorAdapter;
import popups.app.app.AppController;
import popups.app.helpers.AppConstants;
import popups.app.helpers.CircleTransform;
import popups.app.helpers.GPSTracker;
import popups.app.helpers.UtilitiesHelper;
import popups.app.models.Category;
import popups.app.models.CustomMarker;
import popups.app.models.Vendor;
import popups.app.preferences.PrefUtils;

public class VendorActivity extends BaseMenuFragmentActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    private static final String TAG = VendorActivity.class.getSimpleName();
    private ListView listView;
    private CustomListVendorAdapter adapter;
    private ViewFlipper vendorFlipper;
    /**
     * Replaced in onCreate by the intent extra, which can be null; onItemClick indexes it by row
     * position, which matches the adapter built from this same list.
     */
    private ArrayList<Vendor> vendorList = new ArrayList<>();

    private GPSTracker gpsTracker;

    //maps
    private GoogleMap googleMap;
    /**
     * Links each marker placed on the map to the CustomMarker it was drawn from; it is created
     * inside onCreate's null check and filled only by plotMarkers.
     */
    private HashMap<Marker, CustomMarker> mMarkersHashMap;
    /**
     * Holds only vendors whose category resolved, so it can be shorter than vendorList and its
     * indexes do not line up with list rows.
     */
    private ArrayList<CustomMarker> mMyMarkersArray = new ArrayList<>();
    /**
     * Child indexes of vendorFlipper; they must match the order of the children in the layout.
     */
    private static final int VIEWFLIPPER_LISTVIEW = 0;
    private static final int VIEWFLIPPER_MAPVIEW = 1;

    private int currentMode;

    //tutoral
    private ShowcaseView sv;
    private static final String PREF_VENDOR_lIST_SCV = "PREF_VENDOR_lIST_SCV";
    /**
     * Counts presses of the tutorial button: press 0 moves to the second step and press 1 hides
     * the overlay.
     */
    private int counter = 0;

    //maps with build
    LatLngBounds.Builder builder;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vendor);

        currentMode = AppConstants.ACTIONBAR_MODE.BACK_BUTTON;
        setActionbarMode(currentMode);

        vendorFlipper = (ViewFlipper) findViewById(R.id.vendor_flipper);
        vendorFlipper.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.fadein));
        vendorFlipper.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.fadeout));
        showAdmob(true);
        // Starts in list mode, so the right button names the mode a tap switches to; onClick
        // compares against this exact text.
        vendorFlipper.setDisplayedChild(VIEWFLIPPER_LISTVIEW); // toggle to list view
        setRightTextMenu("Map View"); // set map view text

        listView = (ListView) findViewById(R.id.vendor_list);
        gpsTracker = new GPSTracker(this);

        // Null when the extra is absent; the whole setup below is then skipped, leaving the list
        // without an adapter and the map uninitialised.
        vendorList = this.getIntent().getParcelableArrayListExtra("vendors");

        if (vendorList != null) {
            try {
                adapter = new CustomListVendorAdapter(this, vendorList);
                listView.setAdapter(adapter);
                listView.setOnItemClickListener(this);

                //init maps
                mMarkersHashMap = new HashMap<>();

                Category category = new Category();
                builder = new LatLngBounds.Builder();
                for (Vendor vendor : vendorList) {
                    // A vendor whose category short name has no match is left off the map and out
                    // of the bounds, but it stays in the list.
                    Category temp = category.getCategoryByShortName(vendor.getCategory());
                    if (temp != null) {
                        // Takes the first comma-separated piece as a short address, e.g. "12 Main
                        // St, Springfield" gives "12 Main St"; the fallback is used only when
                        // split yields no pieces.
                        String[] address = vendor.getCustomAddress().getFormattedAddress().split(",");
                        String addressFirstItem = "No Address";
                        if (address.length > 0) {
                            addressFirstItem = address[0];
                        }
                        // The marker's address line joins that piece with the product name, e.g.
                        // "12 Main St, Tacos".
                        mMyMarkersArray.add(new CustomMarker(vendor.getVendorId(), temp.getCategoryFullName(),
                                addressFirstItem.concat(", ").concat(vendor.getProductName()), vendor.getPoppedUpTime(),
                                vendor.getCategory(), vendor.getCustomAddress().getLatitude(), vendor.getCustomAddress().getLongitude(),
                                vendor.getCustomAddress().getDistance(), vendor.getPhoto()));

                        // Adds every plotted position, so the bounds built later cover all the
                        // markers.
                        builder.include(new LatLng(vendor.getCustomAddress().getLatitude(), vendor.getCustomAddress().getLongitude()));
                    }
                }
                // Must run before plotMarkers, which does nothing while googleMap is null.
                initilizeMap();
                plotMarkers(mMyMarkersArray);

                // An empty stored value means the tutorial has not been shown yet.
                if (PrefUtils.getFromPrefs(this, PREF_VENDOR_lIST_SCV, "").equals("")) {
                    final RelativeLayout.LayoutParams lps = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    lps.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    lps.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    // Converts 12 dp to pixels; at density 2.0 that gives a 24 px margin.
                    int margin = (int) (12 * getResources().getDisplayMetrics().density);
                    lps.setMargins(margin, margin, margin, margin);
                    ViewTarget target = new ViewTarget(listView);
                    sv = new ShowcaseView.Builder(this, true)
                            .setTarget(target)
                            .setContentTitle(R.string.tutorial_vendorlist_click_item)
                            .setStyle(R.style.CustomShowcaseTheme4)
                            .setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    switch (counter) {
                                        case 0:
                                            sv.setShowcase(new ViewTarget(getBtnRight()), true); // go to the view switch button
                                            sv.setContentTitle(getResources().getString(R.string.tutorial_switch_view));
                                            sv.setButtonText("DONE");
                                            break;
                                        case 1:
                                            sv.hide();
                                            break;
                                    }
                                    counter++;
                                }
                            }).hideOnTouchOutside()
                            .build();
                    sv.setButtonText("NEXT");
                    sv.setButtonPosition(lps);
                    // Saved right after the overlay is built, so the tutorial will not show again
                    // even if the user leaves it partway.
                    PrefUtils.saveToPrefs(this, PREF_VENDOR_lIST_SCV, "Vendor List SCV showed");
                }

            } catch (Exception e) {
                // Any exception ends the remaining setup; it is only printed and the activity
                // stays open.
                e.printStackTrace();
            }
        }

        AppController.getInstance().initAppTracker("List Vendor Activity", AppController.TrackerName.APP_TRACKER);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // sv is set only when the tutorial was shown in this instance.
        if (sv != null) {
            sv.hide();
        }

    }

    /**
     * Does its work only while googleMap is null; if getMap returns null, a toast is shown and no
     * listeners are set.
     */
    private void initilizeMap() {
        if (googleMap == null) {
            googleMap = ((MapFragment) getFragmentManager().findFragmentById(R.id.vendor_mapView)).getMap();
            // check if map is created successfully or not
            if (googleMap != null) {
                googleMap.setMyLocationEnabled(true);
                // First centres on the user's location when one is available; otherwise the
                // tracker's settings prompt is shown.
                if (gpsTracker.canGetLocation()) {
                    LatLng latLng = new LatLng(gpsTracker.getLatitude(), gpsTracker.getLongitude());
                    googleMap.animateCamera(CameraUpdateFactory.newLatLng(latLng), AppConstants.GOOGLEMAP_ANIMATE_TIME, null);
                } else {
                    gpsTracker.showSettingsAlert();
                }
                googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                    @Override
                    public boolean onMarkerClick(Marker marker) {
                        marker.showInfoWindow();
                        LatLng latLng = marker.getPosition();
                        googleMap.animateCamera(CameraUpdateFactory.newLatLng(latLng), AppConstants.GOOGLEMAP_ANIMATE_TIME, null);
                        // Returning true consumes the tap, so this handler alone opens the info
                        // window and centres the camera.
                        return true;
                    }
                });

                googleMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {

                    @Override
                    public void onInfoWindowClick(Marker marker) {
                        // Looks up the marker in the map filled by plotMarkers to find the vendor
                        // id.
                        CustomMarker myMarker = mMarkersHashMap.get(marker);
                        Intent i = new Intent(getApplicationContext(), VendorDetailsActivity.class);
                        i.putExtra("vendor_id", myMarker.getVendorId());
                        startActivity(i);
                        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                    }
                });

                // Fits the camera to all vendors once: on the first camera change after the bounds
                // can be built, it animates to them with 10 px padding and then removes itself so
                // later panning is left alone. With no vendors included, build throws
                // IllegalStateException and the listener stays, trying again on each change.
                googleMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
                    @Override
                    public void onCameraChange(CameraPosition cameraPosition) {
                        LatLngBounds bounds;
                        try {
                            bounds = builder.build();
                        } catch (IllegalStateException e) {
                            // no vendor location was included
                            bounds = null;
                        }
                        if (bounds != null) {
                            googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 10), AppConstants.GOOGLEMAP_ANIMATE_TIME, null);
                            googleMap.setOnCameraChangeListener(null);
                        }
                    }
                });


            } else {
                UtilitiesHelper.openToast(getApplicationContext(), "Sorry! Unable to create maps");
            }
        }
    }

    private void plotMarkers(ArrayList<CustomMarker> markers) {
        if (googleMap != null) {
            if (markers.size() > 0) {
                for (CustomMarker myMarker : markers) {
                    // Create a default marker at the vendor's location
                    MarkerOptions markerOption = new MarkerOptions().position(new LatLng(myMarker.getLatitude(), myMarker.getLongitude()));
                    markerOption.icon(BitmapDescriptorFactory.defaultMarker());
                    Marker currentMarker = googleMap.addMarker(markerOption);
                    mMarkersHashMap.put(currentMarker, myMarker);
                    // Installed for the whole map; because this sits in the loop, the custom info
                    // window is set only when at least one marker exists.
                    googleMap.setInfoWindowAdapter(new CustomMarkerInfoWindowAdapter());

                }
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The row position indexes vendorList directly, because the adapter was built from this
        // list.
        Vendor vendor = vendorList.get(position);
        Intent i = new Intent(getApplicationContext(), VendorDetailsActivity.class);
        i.putExtra("vendor_id", vendor.getVendorId());
        startActivity(i);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_actionbarchild_custom_setting:
                Button btn = (Button) v;
                if (btn != null) {
                    // The button's text holds the current state: it names the view a tap switches
                    // to, and each branch then swaps the text.
                    if (btn.getText().equals("List View")) {
                        vendorFlipper.setDisplayedChild(VIEWFLIPPER_LISTVIEW);
                        setRightTextMenu("Map View");
                    } else if (btn.getText().equals("Map View")) {
                        vendorFlipper.setDisplayedChild(VIEWFLIPPER_MAPVIEW);
                        setRightTextMenu("List View");
                    }
                }
                break;
            default:
                // Any other clicked id is handled by the base class.
                super.onClick(v);
                break;
        }

    }

    /**
     * Builds the full info-window view for a marker from its CustomMarker, loading the vendor
     * photo asynchronously.
     */
    public class CustomMarkerInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {

        public CustomMarkerInfoWindowAdapter() {
        }

        @Override
        public View getInfoWindow(Marker marker) {
            // Inflates a fresh view on every call, using a context themed with the Transparent
            // style.
            View v = ((LayoutInflater) new ContextThemeWrapper(getApplicationContext(), R.style.Transparent)
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).
                    inflate(R.layout.infowindow_layout, null);
            CustomMarker myMarker = mMarkersHashMap.get(marker);

            ImageView markerIcon = (ImageView) v.findViewById(R.id.marker_icon);
            TextView markerTitle = (TextView) v
                    .findViewById(R.id.tv_title);
            TextView markerDistance = (TextView) v
                    .findViewById(R.id.tv_marker_distance);
            TextView markerPoppedUp = (TextView) v
                    .findViewById(R.id.tv_poppeduptime);
            TextView markerAddress = (TextView) v
                    .findViewById(R.id.tv_address);

            markerIcon.setImageResource(R.drawable.ic_car);
            markerTitle.setText(myMarker.getTitle());
            markerAddress.setText(myMarker.getAddress());
            markerPoppedUp.setText("Popped Up " + UtilitiesHelper.getDateTimeFormat(myMarker.getPoppedUpTime()));
            // intValue truncates the distance, so 2.9 shows as "2 mi".
            markerDistance.setText(String.valueOf(myMarker.getDistance().intValue()) + " mi");

            ImageView imgAvatar = (ImageView) v.findViewById(R.id.img_vendor_photo);
            // An empty photo string hides the avatar view instead of loading anything.
            if (!myMarker.getPhoto().isEmpty()) {
                imgAvatar.setVisibility(View.VISIBLE);
                Picasso.with(getApplicationContext())
                        .load(myMarker.getPhoto())
                        .placeholder(R.drawable.ic_image_128)
                        .transform(new CircleTransform())
                        .noFade()
                        .into(imgAvatar, new InfoWindowRefresher(marker));
            } else {
                imgAvatar.setVisibility(View.GONE);
            }
            return v;
        }

        @Override
        public View getInfoContents(Marker marker) {
            // The map asks for this only when getInfoWindow returns null, which does not happen
            // here, since inflate always returns a view.
            if (marker != null && marker.isInfoWindowShown()) {
                marker.hideInfoWindow();
                marker.showInfoWindow();
            }

            return null;
        }

        private class InfoWindowRefresher implements Callback {

            /**
             * The marker whose window is redrawn when the photo finishes loading.
             */
            private Marker markerToRefresh;

            private InfoWindowRefresher(Marker markerToRefresh) {
                this.markerToRefresh = markerToRefresh;
            }

            @Override
            public void onSuccess() {
                // Redraws only while the window is still open, so a load that finishes after the
                // user closed it does not reopen it.
                if (markerToRefresh != null && markerToRefresh.isInfoWindowShown()) {
                    markerToRefresh.hideInfoWindow();
                    markerToRefresh.showInfoWindow();
                }
            }

            @Override
            public void onError() {

            }
        }
    }

}
