/*
 * Lets the user pick a category, enter a product and a zip code, and posts these as JSON to the
 * vendor search endpoint. onCreate fills the spinner with the default categories plus a trailing
 * placeholder, onItemSelected keeps the current choice in selectedCategory, and onClick reads that
 * choice along with the two text fields. The response listener turns each vendor entry and its
 * nested address into Vendor and CustomAddress objects and skips any entry that lacks a required
 * key. When the location tracker can give a position, each vendor also gets its distance from the
 * device. A non-empty list is passed to VendorActivity as an intent extra; an empty one only shows
 * a toast.
 */
package popups.app.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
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

public class SearchVendorActivity extends BaseMenuActivity implements AdapterView.OnItemSelectedListener, View.OnClickListener {

    private Spinner category;
    private EditText vendorSelling;
    private EditText zipCode;
    private Button btnSearch;
    /**
     * Created once in onCreate and queried again for every vendor parsed from a response.
     */
    private GPSTracker gpsTracker;
    /**
     * Set only by onItemSelected and read in onClick for the category short name.
     */
    private Category selectedCategory;
    /**
     * Replaced by a new list on every response, so results from an earlier search are never mixed
     * in.
     */
    private ArrayList<Vendor> vendorList;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_searchvendor);
        setActionbarMode(AppConstants.ACTIONBAR_MODE.BACK_SETTING);

        gpsTracker = new GPSTracker(this);

        category = (Spinner) findViewById(R.id.sp_searchvendor_category);
        vendorSelling = (EditText) findViewById(R.id.txt_searchvendor_product);
        zipCode = (EditText) findViewById(R.id.txt_searchvendor_zipcode);
        btnSearch = (Button) findViewById(R.id.btn_searchvendor_search);
        btnSearch.setOnClickListener(this);

        // This instance is only used to call getDefaultCategories.
        Category categoryList = new Category();
        List<Category> list = categoryList.getDefaultCategories();
        // The placeholder goes after the defaults, so it is the last list entry. Its short name is
        // empty, so a search run while it is selected sends an empty category.
        list.add(new Category("Please choose below", ""));

        final CustomListCategoryAdapter adapter = new CustomListCategoryAdapter(this, list);

        category.setAdapter(adapter);
        category.setOnItemSelectedListener(this);
        category.setSelection(adapter.getCount());
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position,long id) {
        // The item comes from the adapter, and the cast assumes the adapter holds Category
        // objects.
        selectedCategory = (Category)parent.getItemAtPosition(position);
    }

    /**
     * When nothing is selected, selectedCategory keeps its previous value.
     */
    public void onNothingSelected(AdapterView<?> parent) {

        return;
    }

    //Handle onclick event
    @Override
    public void onClick(View view){

        switch (view.getId()) {

            case R.id.btn_searchvendor_search:

                // Empty text fields are read as "" and sent as empty strings.
                String category = selectedCategory.getCategoryShortName();
                String productName = String.valueOf(vendorSelling.getText());
                String selectedZipCode = String.valueOf(zipCode.getText());
                // Every path through the listeners closes this dialog: after the parsing loop, in
                // the outer catch, or in the error listener.
                UtilitiesHelper.openProgressDialog(this, "Loading...");

                Map<String, String> params = new HashMap<String, String>();
                params.put("category", category);
                params.put("zipcode", selectedZipCode);
                params.put("product_name", productName);


                // Volley's JsonObjectRequest sends a POST when given a non-null body, as here,
                // with the map converted to a JSON object of string values.
                JsonObjectRequest req = new JsonObjectRequest(AppConstants.VENDOR_SEARCH_URL, new JSONObject(params), new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        try {

                            vendorList = new ArrayList<>();
                            // toString(4) pretty-prints with an indent of 4 and can throw
                            // JSONException, which the outer catch handles like a bad response.
                            VolleyLog.v("Response:%n %s", response.toString(4));

                            // Paring list of vendors
                            JSONArray jsonArray = response.getJSONArray("vendors");
                            for (int i = 0; i <jsonArray.length(); i++) {

                                // This inner try limits a malformed entry to that entry: its
                                // exception is printed, it is not added, and the loop moves to the
                                // next index.
                                try{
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
                                    // lat and lng are read as strings and turned into doubles by
                                    // DoubleUtils.getDouble.
                                    customAddress.setLatitude(DoubleUtils.getDouble(addressObj.getString("lat")));
                                    customAddress.setLongitude(DoubleUtils.getDouble(addressObj.getString("lng")));
                                    customAddress.setZipCode(addressObj.getString("zipcode"));

                                    // A vendor parsed while the tracker cannot give a location
                                    // keeps distance 0, so 0 is stored both for "no location" and
                                    // for a vendor at the device's own position.
                                    double distance = 0;
                                    if(gpsTracker.canGetLocation()) {

                                        LatLng currentLocation = new LatLng(gpsTracker.getLatitude(), gpsTracker.getLongitude());
                                        LatLng markerLocation = new LatLng(customAddress.getLatitude(), customAddress.getLongitude());
                                        distance = UtilitiesHelper.calculationByDistance(currentLocation, markerLocation);
                                    }

                                    customAddress.setDistance(distance);
                                    vendor.setCustomAddress(customAddress);

                                    vendorList.add(vendor);
                                }
                                catch (JSONException ex)
                                {
                                    ex.printStackTrace();
                                }
                            }
                            UtilitiesHelper.closeProgressDialog();

                            // Only a non-empty list opens VendorActivity, passed under the extra
                            // key "vendors".
                            if(vendorList.size() > 0)
                            {
                                Intent i = new Intent(getApplicationContext(), VendorActivity.class);
                                //Send data
                                i.putExtra("vendors", vendorList);
                                startActivity(i);
                            }
                            else
                            {
                                UtilitiesHelper.openToast(getApplicationContext(), "No results found.");
                            }

                        } catch (JSONException ex) {
                            ex.printStackTrace();
                            UtilitiesHelper.closeProgressDialog();
                            // optString falls back to the exception message when the response has
                            // no "message" key.
                            UtilitiesHelper.openToast(getApplicationContext(), "Search failed because " + response.optString("message", ex.getMessage()));
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network errors only close the dialog and log; no toast is shown to the
                        // user.
                        UtilitiesHelper.closeProgressDialog();
                        VolleyLog.e("Error: ", error.getMessage());
                    }
                });


                AppController.getInstance().addToRequestQueue(req);

                break;
            // Other view ids are handled by BaseMenuActivity.
            default:
                super.onClick(view);
                break;
        }
    }
}
