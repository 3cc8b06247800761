/*
 * Second step of a vendor check-in. The category, product and comment come in as fragment
 * arguments. The user sets the location by tapping the map or searching an address; setMapLocation
 * then reverse-geocodes the point into selectedAddress, shows it and moves the single marker.
 * Submit is refused until a location exists; it then posts the check-in JSON, and on a successful
 * response the host is told through onSubmitCheckInVendorSuccess.
 */
package popups.app.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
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
import popups.app.helpers.AppConstants;
import popups.app.helpers.AuthHelper;
import popups.app.helpers.GPSTracker;
import popups.app.helpers.UtilitiesHelper;
import popups.app.helpers.ValidateHelper;
import popups.app.models.CustomAddress;

/**
 * Second step of the check-in: the user sets the vendor's location on the map (a tap, or an
 * address search) and submits the check-in.
 */
public class SubmitVendorFragment extends BaseFragment implements View.OnClickListener, GoogleMap.OnMapClickListener {
    private OnFragmentInteractionListener mListener;
    private GoogleMap mGoogleMap;
    private Marker mMarker;
    private EditText mInputAddress;
    private TextView mSelectedAddressView;
    /**
     * Null until the first tap or search; a new object replaces it on every later location.
     */
    private CustomAddress selectedAddress;
    private String category;
    private String product;
    private String comment;

    /**
     * The argument keys are the same AppConstants keys used in the request body.
     */
    public static SubmitVendorFragment newInstance(String category, String product, String comment) {
        SubmitVendorFragment fragment = new SubmitVendorFragment();
        Bundle args = new Bundle();
        args.putString(AppConstants.REQUEST_CATEGORY, category);
        args.putString(AppConstants.REQUEST_PRODUCT, product);
        args.putString(AppConstants.REQUEST_COMMENT, comment);
        fragment.setArguments(args);
        return fragment;
    }

    public SubmitVendorFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments these stay null, and JSONObject.put with a null value removes the key,
        // so they are left out of the check-in request.
        if (getArguments() != null) {
            category = getArguments().getString(AppConstants.REQUEST_CATEGORY);
            product = getArguments().getString(AppConstants.REQUEST_PRODUCT);
            comment = getArguments().getString(AppConstants.REQUEST_COMMENT);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_submit_vendor, container, false);
        mInputAddress = (EditText) rootView.findViewById(R.id.txt_submitvendor_address);
        mSelectedAddressView = (TextView) rootView.findViewById(R.id.tv_submitvendor_address);
        rootView.findViewById(R.id.btn_submitvendor_search).setOnClickListener(this);
        rootView.findViewById(R.id.btn_submitvendor_submit).setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Read in onActivityCreated, after onCreateView, so the map fragment declared in this
        // fragment's layout already exists in the child fragment manager.
        mGoogleMap = ((MapFragment) getChildFragmentManager().findFragmentById(R.id.submitvendor_map)).getMap();
        mGoogleMap.setMyLocationEnabled(true);
        mGoogleMap.setOnMapClickListener(this);
        GPSTracker gpsTracker = new GPSTracker(getActivity());
        // The camera moves to the device's position only when GPSTracker reports one; otherwise
        // the map keeps its default view.
        if (gpsTracker.canGetLocation()) {
            mGoogleMap.moveCamera(CameraUpdateFactory.newLatLng(
                    new LatLng(gpsTracker.getLatitude(), gpsTracker.getLongitude())));
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_submitvendor_search:
                searchingAddress();
                break;
            case R.id.btn_submitvendor_submit:
                // The first tap or search must have run, so the request always carries
                // coordinates.
                if (selectedAddress == null) {
                    UtilitiesHelper.openToast(getApplicationContext(), "Please set the vendor location on the map!");
                } else {
                    submitCheckInVendor();
                }
                break;
        }
    }

    @Override
    public void onMapClick(LatLng latLng) {
        setMapLocation(latLng);
    }

    private void searchingAddress() {
        Geocoder geoCoder = new Geocoder(getApplicationContext(), Locale.getDefault());
        try {
            // Asks for up to 5 matches for the typed text and uses only the first.
            List<Address> addresses = geoCoder.getFromLocationName(String.valueOf(mInputAddress.getText()), 5);
            if (addresses != null && addresses.size() > 0) {
                setMapLocation(new LatLng(addresses.get(0).getLatitude(), addresses.get(0).getLongitude()));
            } else {
                // An empty result shows an alert. An IOException from the geocoder is only
                // printed, and the user sees nothing.
                new AlertDialog.Builder(getActivity())
                        .setTitle("Google Map")
                        .setMessage("Please Provide the Proper Place")
                        .setPositiveButton("Close", null)
                        .show();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    // Places the vendor marker and looks up the address and zip code of the location
    private void setMapLocation(LatLng latLng) {
        // Fields start as empty strings, so when geocoding fails or finds nothing, the display
        // text is empty but the coordinates are still set and the check-in can be submitted. The
        // Address getters may return null, which then replaces the empty strings.
        selectedAddress = new CustomAddress();
        selectedAddress.setFormattedAddress("");
        selectedAddress.setZipCode("");
        selectedAddress.setCity("");
        Geocoder geoCoder = new Geocoder(getApplicationContext(), Locale.getDefault());
        try {
            List<Address> addresses = geoCoder.getFromLocation(latLng.latitude, latLng.longitude, 1);
            if (addresses != null && addresses.size() > 0) {
                Address address = addresses.get(0);
                selectedAddress.setFormattedAddress(address.getAddressLine(0));
                selectedAddress.setZipCode(address.getPostalCode());
                selectedAddress.setCity(address.getLocality());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        selectedAddress.setLatitude(latLng.latitude);
        selectedAddress.setLongitude(latLng.longitude);
        // The distance is fixed at 0.0 for a location the user picks.
        selectedAddress.setDistance(0.0);
        mSelectedAddressView.setText(selectedAddress.getDisplayAddress());

        // Only one marker exists: it is created on the first location and moved afterwards.
        if (mMarker == null) {
            mMarker = mGoogleMap.addMarker(new MarkerOptions().position(latLng));
        } else {
            mMarker.setPosition(latLng);
        }
        mGoogleMap.animateCamera(CameraUpdateFactory.newLatLng(latLng), AppConstants.GOOGLEMAP_ANIMATE_TIME, null);
    }

    /**
     * Opens the progress dialog, builds the body from the arguments, the signed-in user's email,
     * the nested address JSON and the current time, then queues the request. Both listeners close
     * the dialog.
     */
    private void submitCheckInVendor() {
        UtilitiesHelper.openProgressDialog(getActivity(), getString(R.string.progress_message));
        JSONObject objRequest = new JSONObject();
        try {
            objRequest.put(AppConstants.REQUEST_CATEGORY, category);
            objRequest.put(AppConstants.REQUEST_CHECKED_BY, AuthHelper.getInstance(getApplicationContext()).getAuthenticatedUserEmail());
            objRequest.put(AppConstants.REQUEST_ADDRESS, selectedAddress.toJSON());
            objRequest.put(AppConstants.REQUEST_PRODUCT, product);
            objRequest.put(AppConstants.REQUEST_COMMENT, comment);
            // The time is sent as Date.toString text in the device's default time zone, not as a
            // number.
            objRequest.put(AppConstants.REQUEST_TIME_FROM, String.valueOf(Calendar.getInstance().getTime()));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest req = new JsonObjectRequest(AppConstants.VENDOR_CHECK_IN_URL, objRequest,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        UtilitiesHelper.closeProgressDialog();
                        // The helper runs before the listener check, so its result is still
                        // handled after the fragment is detached; only the host callback is
                        // skipped then.
                        if (ValidateHelper.validateJsonResponse(getApplicationContext(), response,
                                "Vendor check in successful!", "Vendor check in failed because ")
                                && mListener != null) {
                            mListener.onSubmitCheckInVendorSuccess();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                UtilitiesHelper.closeProgressDialog();
                UtilitiesHelper.openToast(getApplicationContext(), error.getMessage());
                VolleyLog.e("Error: ", error.getMessage());
            }
        });
        AppController.getInstance().addToRequestQueue(req);
    }

    /**
     * Implemented by the host activity, which decides what follows a successful check-in.
     */
    public interface OnFragmentInteractionListener {
        public void onSubmitCheckInVendorSuccess();
    }
}
