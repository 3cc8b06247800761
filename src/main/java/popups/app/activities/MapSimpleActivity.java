/*
 * Lets the user pick a point on a map, by tapping, by geocoding typed text or from the device
 * position, then returns it to the caller or submits a vendor check-in with it. onCreate reads
 * form values and the caller's simple class name from the intent, then builds the map one second
 * later behind a progress dialog. Every pick goes through setMapLocation, which reverse-geocodes
 * the point, moves the single marker and rebuilds selectedAddress. sendDataBack returns
 * selectedAddress with RESULT_OK; submitCheckInVendor posts it with the form fields through the
 * app's Volley queue.
 */
package popups.app.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.IOException;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import popups.app.R;
import popups.app.app.AppController;
import popups.app.controls.dialogs.CustomProgressDialog;
import popups.app.controls.edittext.ClearableEditText;
import popups.app.fragments.BecomeVendorFragment;
import popups.app.helpers.AppConstants;
import popups.app.helpers.AuthHelper;
import popups.app.helpers.GPSTracker;
import popups.app.helpers.SupportGoogleMap;
import popups.app.helpers.UtilitiesHelper;
import popups.app.helpers.ValidateHelper;
import popups.app.models.CustomAddress;
import popups.app.models.CustomMarker;
import popups.app.models.SupportMarker;

public class MapSimpleActivity extends BaseMenuFragmentActivity implements
        GoogleMap.OnMapClickListener,
        View.OnTouchListener {

    /**
     * Null until the delayed setup in onCreate runs, so no map call can succeed during the first
     * second.
     */
    private SupportGoogleMap mGoogleMap;

    private ClearableEditText mInputAddress;
    private ImageView mBtnMapSearch;
    private Button btnMapSimpleSubmit;

    /**
     * The single marker on the map: added on the first pick and moved on each later one.
     */
    private SupportMarker mMarker;
    /**
     * Carries the picked address as its title; the info window adapter reads it from here.
     */
    private CustomMarker mCustomMarker;
    /**
     * Last picked location, null until the first pick; read by both sendDataBack and
     * submitCheckInVendor.
     */
    private CustomAddress selectedAddress;


    private CustomProgressDialog loadingDlg;
    /**
     * Runs the delayed map setup; onDestroy clears its queue.
     */
    private Handler setupHandler = new Handler();

    /**
     * Simple class name sent by the caller, compared with the name fields below to choose what the
     * submit button does.
     */
    private String currentActivity;

    private String product;
    private String category;
    private String comment;
    private String email;
    private String searchAddress;
    /**
     * Simple class names matched against currentActivity; in this class each field's name hides
     * the class of the same name, so uses below refer to these strings.
     */
    private String RegisterActivity = RegisterActivity.class.getSimpleName();
    private String BecomeVendorFragment = BecomeVendorFragment.class.getSimpleName();
    private String UserProfileUpdateActivity = UserProfileUpdateActivity.class.getSimpleName();
    private String CheckInVendorActivity = CheckinVendorActivity.class.getSimpleName();


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_mapsimple);
        setActionbarMode(AppConstants.ACTIONBAR_MODE.BACK_SETTING);

        // Each extra is null when the caller did not set it; category, product and comment are
        // sent as they are in the check-in request.
        Intent i = getIntent();
        category = i.getStringExtra("category");
        product = i.getStringExtra("product_name");
        comment = i.getStringExtra("comment");
        email = i.getStringExtra("checked_by");
        currentActivity = i.getStringExtra("FromActivity");
        searchAddress = i.getStringExtra("address");

        mInputAddress = (ClearableEditText) findViewById(R.id.txt_mapsample_address);
        mBtnMapSearch = (ImageView)findViewById(R.id.btn_mapsample_search);
        // Search is bound to touch, not click, and fires on touch-down; see onTouch.
        mBtnMapSearch.setOnTouchListener(this);
        btnMapSimpleSubmit = (Button)findViewById(R.id.btn_mapsample_submit);
        btnMapSimpleSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Callers matching BecomeVendorFragment or UserProfileUpdateActivity get the
                // address back as a result, the check-in caller submits it to the server, and any
                // other caller gets no action from the button.
                if(currentActivity.equals(BecomeVendorFragment)
                        || currentActivity.equals(UserProfileUpdateActivity)) {
                    sendDataBack();
                } else if(currentActivity.equals(CheckInVendorActivity)) {
                    submitCheckInVendor();
                }
            }
        });

        // The dialog covers the wait for the delayed map setup and is dismissed at its end or in
        // onStop, whichever comes first.
        loadingDlg = new CustomProgressDialog(this, R.drawable.ic_loading);
        loadingDlg.show();

        // Posted to run after 1000 ms on the thread that owns setupHandler, which here is the main
        // thread that created the activity.
        setupHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mGoogleMap = SupportGoogleMap.newInstance(getApplicationContext(),
                        (SupportMapFragment) getSupportFragmentManager()
                                .findFragmentById(R.id.mapSimpleView));

                mGoogleMap.setMyLocationEnabled(true);

                // Map taps go to onMapClick, so each tap becomes a new pick.
                mGoogleMap.setOnMapClickListener(MapSimpleActivity.this);

                // Info windows use the adapter below, which shows the last picked address.
                mGoogleMap.setInfoWindowAdapter(new CustomMarkerInfoWindowAdapter());

                // Search address on map if provided
                if(searchAddress != null && !searchAddress.equals("")) {
                    mInputAddress.setText(searchAddress);
                    searchingAddress();
                }
                else {
                    Location myLocation = mGoogleMap.getMyLocation();

                    if (myLocation != null) {
                        LatLng latLng = new LatLng(myLocation.getLatitude(), myLocation.getLongitude());
                        // The camera is placed first, then setMapLocation adds the marker and
                        // animates to it.
                        mGoogleMap.setInitialCameraPosition(latLng);
                        setMapLocation(latLng);
                    } else {
                        GPSTracker gpsTracker = new GPSTracker(MapSimpleActivity.this);
                        // check if GPS enabled
                        if (gpsTracker.canGetLocation()) {
                            LatLng latLng = new LatLng(gpsTracker.getLatitude(), gpsTracker.getLongitude());
                            mGoogleMap.setInitialCameraPosition(latLng);
                            setMapLocation(latLng);
                        } else {
                            // can't get location
                            // GPS or Network is not enabled
                            // Ask user to enable GPS/network in settings
                            gpsTracker.showSettingsAlert();
                        }
                    }
                }

                if(loadingDlg != null) {
                    loadingDlg.dismiss();
                }
            }
        }, 1000);

        showAdmob(true);
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Dismissing here keeps the dialog from staying up when the activity stops before the
        // delayed setup has finished.
        if(loadingDlg != null) {
            loadingDlg.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The delayed map setup must not run after the screen is gone.
        setupHandler.removeCallbacksAndMessages(null);
    }

    /*

            PRIVATE METHODS

     */

    private void sendDataBack() {
        // The MESSAGE extra is null when nothing was picked. super.onBackPressed is called
        // directly because this class's onBackPressed calls sendDataBack.
        Intent data = new Intent();
        data.putExtra("MESSAGE", selectedAddress);
        setResult(RESULT_OK, data);
        super.onBackPressed();
    }

    /*

        OVERRIDE EVENT METHODS

     */

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            // The action bar back button returns the pick the same way the system Back key does.
            case R.id.btn_actionbarchild_back:
                sendDataBack();
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back always finishes with RESULT_OK and the current pick, so the caller gets a result
        // even when the user just leaves.
        sendDataBack();
    }

    @Override
    public void onMapClick(LatLng latLng) {
        this.setMapLocation(latLng);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        // Search fires only on ACTION_DOWN, so one tap starts one search; the value from the
        // activity's onTouchEvent becomes whether this listener consumed the event.
        int action = event.getAction();

        if (action == MotionEvent.ACTION_DOWN) {
            switch (v.getId()) {
                case R.id.btn_mapsample_search:
                    this.searchingAddress();
                    break;
            }
        }

        return super.onTouchEvent(event);
    }

    private void searchingAddress(){
        // Geocodes the box text on the calling thread, asks for up to 5 matches and uses only the
        // first; no matches opens an alert, while an IOException is only logged and leaves the
        // pick unchanged. Example: text with three matches moves the marker to the first of the
        // three.
        Geocoder geoCoder = new Geocoder(getApplicationContext(), Locale.getDefault());

        try {
            List<Address> addresses = geoCoder.getFromLocationName(String.valueOf(mInputAddress.getText()), 5);
            if (addresses != null && addresses.size() > 0) {
                Address firstAddress = addresses.get(0);
                if(firstAddress != null) {
                    LatLng latLng = new LatLng(firstAddress.getLatitude(), firstAddress.getLongitude());
                    this.setMapLocation(latLng);
                }
            }
            else{
                AlertDialog.Builder adb = new AlertDialog.Builder(this);

                adb.setTitle("Google Map");
                adb.setMessage("Please Provide the Proper Place");
                adb.setPositiveButton("Close", null);
                adb.show();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /*

        PRIVATE METHODS

     */

    // Set current locations
    private void setMapLocation(LatLng latLng) {
        // Runs three reverse-geocode lookups for the same point, each of which swallows its own
        // failure. mCustomMarker and selectedAddress are rebuilt rather than updated, so every
        // pick starts with distance 0.0 and only this point's address and postal code.
        String address=getAddressFromLatLng(latLng);
        String postalCode = getPostalCode(latLng);
        getCity(latLng);

        mCustomMarker = new CustomMarker(null, address, null, null, null, latLng.latitude,
        latLng.longitude, 0.0, null);

        selectedAddress = new CustomAddress();
        selectedAddress.setFormattedAddress(address);
        selectedAddress.setLatitude(latLng.latitude);
        selectedAddress.setLongitude(latLng.longitude);
        selectedAddress.setZipCode(postalCode);
        selectedAddress.setDistance(0.0);

        MarkerOptions newMarkerOption = new MarkerOptions();

        if(newMarkerOption != null) {

            newMarkerOption.position(latLng);

            // First pick adds the marker, later picks move it with updateMarker, so the map shows
            // at most one marker.
            if(mMarker == null) {
                mMarker = mGoogleMap.addMarker(newMarkerOption);
            } else {
                mGoogleMap.updateMarker(mMarker, newMarkerOption);
            }
        }

        // center camera
        mGoogleMap.animateCamera(CameraUpdateFactory.newLatLng(mMarker.getMarker().getPosition()), AppConstants.GOOGLEMAP_ANIMATE_TIME, null);
    }

    /**
     * Returns the first address line of the nearest match, or stays empty when the geocoder fails
     * or finds nothing; the broad catch also covers a null result list.
     */
    private String getAddressFromLatLng(LatLng latLng) {
        String getAddress = "";
        Geocoder geoCoder = new Geocoder(getBaseContext(), Locale.getDefault());
        try {
            List<Address> addresses = geoCoder.getFromLocation(latLng.latitude, latLng.longitude, 1);
            if (addresses.size() > 0) {
                getAddress += addresses.get(0).getAddressLine(0);
            }
        } catch (IOException ex) {

            ex.printStackTrace();
        } catch(Exception e) {
            e.printStackTrace();
        }

        return getAddress;
    }

    /**
     * Same lookup as getAddressFromLatLng but takes the postal code, which is null when the match
     * has none.
     */
    private String getPostalCode(LatLng latLng) {
        String postalCode = "";
        Geocoder geoCoder = new Geocoder(getBaseContext(), Locale.getDefault());
        try {
            List<Address> addresses = geoCoder.getFromLocation(latLng.latitude, latLng.longitude, 1);
            if (addresses.size() > 0) {
                postalCode = addresses.get(0).getPostalCode();
            }
        } catch (IOException ex) {

            ex.printStackTrace();
        } catch(Exception e) {
            e.printStackTrace();
        }

        return postalCode;
    }

    /**
     * Same lookup again, returning the match's locality, or null when the match has none.
     */
    private String getCity(LatLng latLng) {
        String postalCode = "";
        Geocoder geoCoder = new Geocoder(getBaseContext(), Locale.getDefault());
        try {
            List<Address> addresses = geoCoder.getFromLocation(latLng.latitude, latLng.longitude, 1);
            if (addresses.size() > 0) {
                postalCode = addresses.get(0).getLocality();
            }
        } catch (IOException ex) {

            ex.printStackTrace();
        } catch(Exception e) {
            e.printStackTrace();
        }

        return postalCode;
    }

    /*

            PRIVATE OBJECT

     */

    private void submitCheckInVendor() {
        // The location check comes before the progress dialog opens, so the early return leaves no
        // dialog showing; both Volley callbacks close the dialog.
        String url=AppConstants.VENDOR_CHECK_IN_URL;

        // Asks for a location on the map first when none is selected yet.
        if (selectedAddress == null) {
            UtilitiesHelper.openToast(getApplicationContext(), "Please set the vendor location on the map!");
            return;
        }
        // The address goes into the request as a nested JSON object built by CustomAddress.
        JSONObject paramAddress = selectedAddress.toJSON();

        UtilitiesHelper.openProgressDialog(this, getString(R.string.progress_message));

        JSONObject objRequest=new JSONObject();
        try{
            // checked_by is the signed-in user's email; time_from is the current time in
            // Date.toString form, in the device's default time zone. A JSONException is only
            // logged, so the request is sent with the fields put before it.
            objRequest.put("category", category);
            objRequest.put("checked_by", AuthHelper.getInstance(getApplicationContext()).getAuthenticatedUserEmail());
            objRequest.put("address", paramAddress);
            objRequest.put("product_name", product);
            objRequest.put("comment", comment);
            objRequest.put("time_from", String.valueOf(Calendar.getInstance().getTime()));
        } catch(JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest req;
        // Passing a non-null body makes this JsonObjectRequest a POST.
        req = new JsonObjectRequest(url, objRequest,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        UtilitiesHelper.closeProgressDialog();
                        // Successfully Submit
                        String successMsg = "Vendor check in successful!";
                        String failedMsg = "Vendor check in failed because ";

                        // Beyond what validateJsonResponse does with the two messages, a response
                        // leads to nothing; the screen stays open in either case.
                        if(ValidateHelper.validateJsonResponse(MapSimpleActivity.this.getApplicationContext(), response, successMsg, failedMsg)) {

                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                UtilitiesHelper.closeProgressDialog();
                UtilitiesHelper.openToast(MapSimpleActivity.this.getApplicationContext(), error.getMessage());
                VolleyLog.e("Error: ", error.getMessage());
            }
        });

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(req);
    }

/*

        INNER CLASS - Display Information Windows on GoogleMap

     */

    public class CustomMarkerInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {

        /**
         * Inflates a new view with the transparent theme each time a window opens, showing
         * mCustomMarker's title rather than anything from the marker passed in; with one marker
         * both describe the same point.
         */
        @Override
        public View getInfoWindow(Marker marker) {
            ContextThemeWrapper cw = new ContextThemeWrapper(getApplicationContext(), R.style.Transparent);
            LayoutInflater inflater = (LayoutInflater)cw.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View v = inflater.inflate(R.layout.infowindow_simple_layout, null);
            TextView markerLabel = (TextView)v.findViewById(R.id.marker_map_address);
            markerLabel.setText(mCustomMarker.getTitle());

            return v;
        }

        @Override
        public View getInfoContents(Marker marker) {
            if(marker != null && marker.isInfoWindowShown()) {
                marker.hideInfoWindow();
                marker.showInfoWindow();
            }
            return null;
        }
    }

}
