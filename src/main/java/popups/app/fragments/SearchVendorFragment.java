/*
 * Collects a category, product text and zip code, posts them as a JSON search request with Volley,
 * and turns the "vendors" array in the reply into Vendor objects for the host activity.
 * onCreateView wires the spinner, which gets the default categories plus a trailing hint, and the
 * search button, and on first use runs a four-click showcase tutorial. onClick validates the
 * category, opens a progress dialog and queues the request. The response handler fills vendorList,
 * adds a distance from the current GPS fix when one is available, and passes the list to the
 * listener. Every path through the success and error handlers closes the progress dialog.
 */
package popups.app.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.github.amlcurran.showcaseview.ShowcaseView;
import com.github.amlcurran.showcaseview.targets.ViewTarget;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import popups.app.R;
import popups.app.adapters.CustomListCategoryAdapter;
import popups.app.app.AppController;
import popups.app.helpers.AppConstants;
import popups.app.helpers.DoubleUtils;
import popups.app.helpers.GPSTracker;
import popups.app.helpers.UtilitiesHelper;
import popups.app.models.Category;
import popups.app.models.CustomAddress;
import popups.app.models.Vendor;
import popups.app.preferences.PrefUtils;

public class SearchVendorFragment extends BaseFragment implements AdapterView.OnItemSelectedListener, View.OnClickListener {
    private OnFragmentInteractionListener mListener;
    private EditText vendorSelling;
    private EditText zipCode;
    private Spinner category;
    private Button btnSearch;
    /**
     * Created on each onCreateView and read only while parsing results, to measure the distance
     * from the device to each vendor.
     */
    private GPSTracker gpsTracker;
    /**
     * Replaced by a new list on every response, then handed to the listener as it stands.
     */
    private ArrayList<Vendor> vendorList;
    /**
     * Trailing spinner entry meaning "no choice"; onClick compares selections with it by short
     * name.
     */
    private Category spinnerHint = new Category("Please choose below", "");
    /**
     * Unlike the check-in screen, this is not preset, so it stays null until the spinner first
     * reports a selection; onClick checks for null.
     */
    private Category selectedCategory;
    private ShowcaseView sv;
    private static final String PREF_SEARCH_VENDOR_SCV = "PREF_SEARCH_VENDOR_SCV";
    private int counter = 0;

    public static SearchVendorFragment newInstance() {
        SearchVendorFragment fragment = new SearchVendorFragment();
        return fragment;
    }

    public SearchVendorFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_search_vendor, container, false);
        gpsTracker = new GPSTracker(getActivity());
        category = (Spinner) rootView.findViewById(R.id.sp_searchvendor_category);
        vendorSelling = (EditText) rootView.findViewById(R.id.txt_searchvendor_product);
        zipCode = (EditText) rootView.findViewById(R.id.txt_searchvendor_zipcode);
        btnSearch = (Button) rootView.findViewById(R.id.btn_searchvendor_search);
        btnSearch.setOnClickListener(this);

        Category categoryList = new Category();
        List<Category> list = categoryList.getDefaultCategories();

        // Append the hint entry as the last item of the category list
        list.add(spinnerHint);

        // Adapter for the category spinner
        CustomListCategoryAdapter adapter = new CustomListCategoryAdapter(getActivity(), list);

        category.setAdapter(adapter);
        category.setOnItemSelectedListener(this);
        category.setSelection(adapter.getCount());

        // The marker is stored as soon as the showcase is built, so it is shown once even if
        // closed early.
        if (PrefUtils.getFromPrefs(getActivity(), PREF_SEARCH_VENDOR_SCV, "").equals("")) {
            RelativeLayout.LayoutParams lps = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            lps.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            lps.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            // 12 dp in pixels, e.g. 36 px per side at density 3.0.
            int margin = (int) (getResources().getDisplayMetrics().density * 12);
            lps.setMargins(margin, margin, margin, margin);

            ViewTarget target = new ViewTarget(category);
            sv = new ShowcaseView.Builder(getActivity(), true)
                    .setTarget(target)
                    .setContentTitle(R.string.tutorial_choose_vendor)
                    .setStyle(R.style.CustomShowcaseTheme4)
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Click 1 highlights the product field, click 2 the zip code, click 3
                            // the search button with the label "DONE", and click 4 hides the
                            // showcase; later clicks match no case.
                            switch (counter) {
                                case 0:
                                    sv.setShowcase(new ViewTarget(vendorSelling), true);
                                    sv.setContentTitle(getResources().getString(R.string.tutorial_input_vendor_item));
                                    break;
                                case 1:
                                    sv.setShowcase(new ViewTarget(zipCode), true);
                                    sv.setContentTitle(getResources().getString(R.string.tutorial_input_zipcode));
                                    break;
                                case 2:
                                    sv.setShowcase(new ViewTarget(btnSearch), true);
                                    sv.setContentTitle(getResources().getString(R.string.tutorial_start_search));
                                    sv.setButtonText("DONE");
                                    break;
                                case 3:
                                    sv.hide();
                                    break;
                            }
                            counter++;
                        }
                    })
                    .hideOnTouchOutside()
                    .build();
            sv.setButtonText("NEXT");
            sv.setButtonPosition(lps);

            PrefUtils.saveToPrefs(getActivity(), PREF_SEARCH_VENDOR_SCV, "Search SCV showed");
        }


        return rootView;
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
        if(sv != null) {
            sv.hide();
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        selectedCategory = (Category) parent.getItemAtPosition(position);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_searchvendor_search:
                // Rejects both the case where no selection event has arrived yet and the hint
                // entry. Product and zip code may be empty.
                if (selectedCategory == null || selectedCategory.getCategoryShortName().equals(spinnerHint.getCategoryShortName())) {
                    UtilitiesHelper.openToast(getApplicationContext(), "Category is required!");
                } else {
                    String category = selectedCategory.getCategoryShortName();
                    String productName = String.valueOf(vendorSelling.getText());
                    String selectedZipCode = String.valueOf(zipCode.getText());
                    // Opened before queuing; closed in the success path, the parse-failure path
                    // and the error listener.
                    UtilitiesHelper.openProgressDialog(getActivity(), getActivity().getString(R.string.progress_message));
                    // Keys sent to the server: "category", "zipcode" and "product_name"; the map
                    // is turned into the JSON request body.
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("category", category);
                    params.put("zipcode", selectedZipCode);
                    params.put("product_name", productName);
                    JsonObjectRequest req = new JsonObjectRequest(AppConstants.VENDOR_SEARCH_URL, new JSONObject(params),
                            new Response.Listener<JSONObject>() {
                                @Override
                                public void onResponse(JSONObject response) {
                                    try {
                                        // Fresh list per reply, so results from an earlier search
                                        // are never mixed in.
                                        vendorList = new ArrayList<Vendor>();
                                        // Pretty printing can itself throw JSONException, which
                                        // lands in the outer catch like a missing "vendors" array.
                                        VolleyLog.v("Response:%n %s", response.toString(4)); // pretty print response
                                        JSONArray jsonArray = response.getJSONArray("vendors");
                                        for (int i = 0; i < jsonArray.length(); i++) {
                                            // Per-entry try: an entry missing a required field
                                            // such as "vendor_id" or "address" is logged and
                                            // skipped, and the other entries are still added.
                                            try {
                                                JSONObject obj = jsonArray.getJSONObject(i);
                                                Vendor vendor = new Vendor();
                                                vendor.setProductName(obj.getString("product_name"));
                                                vendor.setCategory(obj.getString("category"));
                                                vendor.setPoppedUpTime(obj.getString("popup_date"));
                                                vendor.setVendorId(obj.getString("vendor_id"));
                                                JSONObject addressObj = obj.getJSONObject("address");
                                                CustomAddress customAddress = new CustomAddress();
                                                customAddress.setFormattedAddress(addressObj.getString("formatted_address"));
                                                customAddress.setCity(addressObj.getString("city"));
                                                // Coordinates arrive as strings and are converted
                                                // through DoubleUtils before use.
                                                customAddress.setLatitude(DoubleUtils.getDouble(addressObj.getString("lat")));
                                                customAddress.setLongitude(DoubleUtils.getDouble(addressObj.getString("lng")));
                                                customAddress.setZipCode(addressObj.getString("zipcode"));
                                                // Stays 0 when the tracker has no location, so every
                                                // vendor then shows distance 0.
                                                double distance = 0;
                                                if (gpsTracker.canGetLocation()) {
                                                    LatLng currentLocation = new LatLng(gpsTracker.getLatitude(), gpsTracker.getLongitude());
                                                    LatLng markerLocation = new LatLng(customAddress.getLatitude(), customAddress.getLongitude());
                                                    distance = UtilitiesHelper.calculationByDistance(currentLocation, markerLocation);
                                                }
                                                customAddress.setDistance(distance);
                                                vendor.setCustomAddress(customAddress);
                                                // Defaults to an empty path when "photo" or its
                                                // "file_url" is absent.
                                                String photoPath = "";
                                                if (obj.has("photo")) {
                                                    JSONObject photo = obj.getJSONObject("photo");
                                                    if (photo.has("file_url")) {
                                                        photoPath = photo.getString("file_url");
                                                    }
                                                }
                                                vendor.setPhoto(photoPath);
                                                vendorList.add(vendor);
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                        UtilitiesHelper.closeProgressDialog();
                                        // A null listener also leads to the "No results found."
                                        // toast, even when vendors were parsed.
                                        if (vendorList.size() > 0 && mListener != null) {
                                            mListener.onSearchVendorResult(vendorList);
                                        } else {
                                            UtilitiesHelper.openToast(getApplicationContext(), "No results found.");
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        UtilitiesHelper.closeProgressDialog();
                                        // Shows the server's "message" field if the reply has one,
                                        // otherwise the exception text.
                                        UtilitiesHelper.openToast(getApplicationContext(), "Search failed because " + response.optString("message", e.getMessage()));
                                    }
                                }
                            }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Network or server errors only close the dialog and log; the user
                            // sees no toast here.
                            UtilitiesHelper.closeProgressDialog();
                            VolleyLog.e("Error: %s", error.getMessage());
                        }
                    }
                    );

                    // Adding request to request queue
                    AppController.getInstance().addToRequestQueue(req);
                }
                break;
        }
    }

    public interface OnFragmentInteractionListener {
        public void onSearchVendorResult(ArrayList<Vendor> vendorList);
    }

}
