/*
 * Edits the signed-in user's profile. bindingData fills the form from the stored user details, and
 * the pick-address button starts MapSimpleActivity; its result replaces userAddress. Submit
 * validates the fields and posts them with the address as a nested JSON object. On success it
 * fetches fresh details by email, and only after AuthHelper stores them does the screen go back,
 * so it closes only when both requests succeed. userAddress is shared by loading, map picking and
 * submitting. Once it exists, text typed into the address field is not sent; only the zip field
 * overrides its zip code.
 */
package popups.app.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import popups.app.R;
import popups.app.app.AppController;
import popups.app.helpers.AppConstants;
import popups.app.helpers.AuthHelper;
import popups.app.helpers.UtilitiesHelper;
import popups.app.helpers.ValidateHelper;
import popups.app.models.CustomAddress;

public class UserProfileUpdateActivity extends BaseMenuActivity{

    private EditText txtFullName;
    private EditText txtEmail;
    private EditText txtAddress;
    private EditText txtZipCode;
    private EditText txtPhoneNumber;
    private Button btnPickAddress;
    private Button btnCancel;
    private Button btnSubmit;

    /**
     * Null until bindingData parses a stored address or the map screen returns one; also set to
     * null by a map result that carries no address.
     */
    private CustomAddress userAddress;
    /**
     * A snapshot of the stored user taken when the form is bound; it is not refreshed after a
     * successful update.
     */
    private JSONObject userDetail;
    /**
     * Holds the simple class name "UserProfileUpdateActivity" and is sent to the map screen as the
     * FromActivity extra.
     */
    private String currentActivity = UserProfileUpdateActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_profile_update);
        setActionbarMode(AppConstants.ACTIONBAR_MODE.BACK_SETTING);

        txtFullName = (EditText)findViewById(R.id.txt_update_profile_fullname);
        txtEmail = (EditText)findViewById(R.id.txt_update_profile_email);
        txtAddress = (EditText)findViewById(R.id.txt_update_profile_address);
        txtZipCode = (EditText)findViewById(R.id.txt_update_profile_zipcode);
        txtPhoneNumber = (EditText)findViewById(R.id.txt_update_profile_phonenumber);
        btnPickAddress = (Button)findViewById(R.id.btn_pick_address);
        btnPickAddress.setOnClickListener(this);
        btnCancel = (Button)findViewById(R.id.btn_update_profile_cancel);
        btnCancel.setOnClickListener(this);
        btnSubmit = (Button)findViewById(R.id.btn_update_profile_ok);
        btnSubmit.setOnClickListener(this);
        bindingData();
        showAdmob(true);
    }

    private void bindingData(){

        // When no user details are returned, the form keeps its empty fields and userAddress stays
        // null.
        userDetail = AuthHelper.getInstance(this).getAuthenticatedUserDetails();
        if(userDetail != null)
        {
            // A JSONException stops filling at the failing key, and every value set before it
            // stays. For example, if "lat" is missing, userAddress holds only the formatted
            // address and city, and the zip and phone fields stay empty.
            try{

                txtFullName.setText(userDetail.getString("fullname"));
                txtEmail.setText(userDetail.getString("email"));

                JSONObject address = userDetail.getJSONObject("address");
                txtAddress.setText(address.getString("formatted_address"));

                userAddress = new CustomAddress();
                userAddress.setFormattedAddress(address.getString("formatted_address"));
                userAddress.setCity(address.getString("city"));
                userAddress.setLatitude(address.getDouble("lat"));
                userAddress.setLongitude(address.getDouble("lng"));
                userAddress.setZipCode(address.getString("zipcode"));

                txtZipCode.setText(address.getString("zipcode"));
                txtPhoneNumber.setText(userDetail.getString("phone"));
            }
            catch(JSONException ex)
            {
                ex.printStackTrace();
            }
        }
    }

    @Override
    public void onClick(View view){

        switch (view.getId()) {
            case R.id.btn_update_profile_ok:
                updateProfile();
                break;
            case R.id.btn_update_profile_cancel:
                backPressed();
                break;
            // The request code ties the map screen's result back to onActivityResult, which
            // expects a CustomAddress under the "MESSAGE" extra.
            case R.id.btn_pick_address:

                Intent pickAddress = new Intent(getApplicationContext(), MapSimpleActivity.class);
                pickAddress.putExtra("FromActivity", currentActivity);
                startActivityForResult(pickAddress, AppConstants.PICK_LOCATION_REQUEST);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                break;
            default:
                super.onClick(view);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only an OK result for this request code replaces the address, so cancelling the map
        // keeps the previous userAddress.
        if(requestCode == AppConstants.PICK_LOCATION_REQUEST){
            if (resultCode == RESULT_OK){

                // The field is assigned before the null check, so a result with no "MESSAGE"
                // parcel clears userAddress, and the next submit rebuilds it from the typed
                // address text.
                userAddress = data.getParcelableExtra("MESSAGE");

                if(userAddress != null)
                {
                    txtAddress.setText(userAddress.getFormattedAddress());
                    // The zip field changes only when the picked address has a non-empty zip;
                    // otherwise the old field value stays, and submit later copies it into the
                    // address.
                    if(userAddress.getZipCode() != null && !userAddress.getZipCode().equals(""))
                    {
                        txtZipCode.setText(userAddress.getZipCode());
                    }
                }
            }
        }
    }

    /**
     * Goes back through the base class's onBackPressed; called by the cancel button and after the
     * refreshed user details are stored.
     */
    private void backPressed(){

        super.onBackPressed();
    }

    /**
     * As in RegisterActivity, every check runs and the results are combined at the end. Address
     * and zip code only need to be non-empty, while the phone field gets only a format check, so
     * an empty phone number passes or fails depending on validateEditTextPhoneNumberFormat alone.
     */
    private boolean validateRequestData(){

        // Check if fullname is required
        boolean valFullName = ValidateHelper.validateEditTextRequiredFields(txtFullName,
                "FullName is required!");

        // Check if email is required and check if it is correct format
        boolean valEmail = ValidateHelper.validateEditTextRequiredFields(txtEmail,
                "Email is required!");
        if(valEmail){
            valEmail = ValidateHelper.validateEditTextEmailFormat(txtEmail,
                    "Email is not correct format!");
        }

        // Check if address and zip code are required
        boolean valAddress = ValidateHelper.validateEditTextRequiredFields(txtAddress,
                "Address is required!");
        boolean valZipCode = ValidateHelper.validateEditTextRequiredFields(txtZipCode,
                "ZipCode is required!");

        // Check if phone number is correct format
        boolean valPhoneNumber = ValidateHelper.validateEditTextPhoneNumberFormat(txtPhoneNumber,
                "Phone number is not correct format!");


        return (valFullName && valEmail && valAddress && valZipCode && valPhoneNumber);
    }

    private void updateProfile(){

        if(validateRequestData())
        {
            // These are declared final so the anonymous listener can read them; the success path
            // passes paramEmail on to updateUserDetail.
            final String paramZipCode = String.valueOf(txtZipCode.getText());

            final String paramFullName = String.valueOf(txtFullName.getText());
            final String paramEmail = String.valueOf(txtEmail.getText());
            String paramPhone = String.valueOf(txtPhoneNumber.getText());

            if(userAddress == null){ // typed by hand, never picked on the map
                userAddress = new CustomAddress();
                userAddress.setFormattedAddress(String.valueOf(txtAddress.getText()));
            }
            if(userAddress != null){
                // Whatever the stored zip code is, the address zip equals the zip field text after
                // this block. For example, stored "12345" and field "54321" give "54321", and a
                // matching value is left as is.
                if(userAddress.getZipCode() == null || userAddress.getZipCode().equals("") || !(paramZipCode.equals(userAddress.getZipCode()))){
                    userAddress.setZipCode(paramZipCode);
                }
            }

            // A hand-typed address carries only the formatted address and the zip code when it is
            // converted.
            JSONObject paramAddress = userAddress.toJSON();

            UtilitiesHelper.openProgressDialog(this, "Sending request...");

            JSONObject params = new JSONObject();

            try
            {
                //Build data request
                params.put("fullname", paramFullName);
                params.put("email", paramEmail);
                params.put("address", paramAddress);
                params.put("phone", paramPhone);

                //Make request body
                JsonObjectRequest req = new JsonObjectRequest(AppConstants.USER_UPDATE_DETAILS_URL,
                        params,
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {

                                String successMsg = "Update profile successful!";
                                String failedMsg = "Update profile failed because ";

                                // On success a second request refreshes the stored user; the
                                // dialog is closed right after queuing it, so the refresh runs
                                // without the dialog while the screen stays open.
                                if(ValidateHelper.validateJsonResponse(getApplicationContext(),
                                                                        response,
                                                                        successMsg,
                                                                        failedMsg)){
                                    updateUserDetail(paramEmail);
                                }

                                UtilitiesHelper.closeProgressDialog();

                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        UtilitiesHelper.closeProgressDialog();
                        UtilitiesHelper.openToast(getApplicationContext(), error.getMessage());
                        VolleyLog.e("Error: ", error.getMessage());
                    }
                });

                // Adding request to request queue
                AppController.getInstance().addToRequestQueue(req);

            }
            catch (JSONException ex)
            {
                ex.printStackTrace();
            }

        }
    }

    private void updateUserDetail(String email){

        Map<String, String> params = new HashMap<String, String>();
        params.put("email", email);

        // Posts the email and expects the full user record under "user_details".
        JsonObjectRequest req = new JsonObjectRequest(AppConstants.USER_GET_DETAILS_URL, new JSONObject(params), new Response.Listener<JSONObject>(){

            @Override
            public void onResponse(JSONObject response){

                // If the response is unsuccessful, lacks "user_details", or the request fails, the
                // stored user is left unchanged and the screen stays open; network errors are only
                // logged.
                if (ValidateHelper.checkJsonResponseSuccess(getApplicationContext(), response)) {

                    try {

                        JSONObject userDetailsObj = response.getJSONObject("user_details");
                        // The refreshed record replaces the stored user before the screen goes
                        // back, so earlier screens read the updated values.
                        AuthHelper.getInstance(getApplicationContext()).updateAuthenticatedUser(userDetailsObj);

                        backPressed();

                    } catch (JSONException ex) {
                        ex.printStackTrace();
                    }
                }
            }
        }, new Response.ErrorListener(){
            @Override
            public void onErrorResponse(VolleyError error){
                VolleyLog.e("Error: ", error.getMessage());
            }
        });

        AppController.getInstance().addToRequestQueue(req);
    }
}
