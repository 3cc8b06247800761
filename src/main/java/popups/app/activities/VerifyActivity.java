/*
 * Checks the code the server sent for the signed-in user's email. Submit sends the email from
 * AuthHelper and the trimmed code to the verify URL. On success it stores the user details marked
 * as verified and moves on through redirectToHello. Resend asks the server for a new code for the
 * same email. Both requests build their JSON body from a String map and go through the shared
 * AppController queue.
 */
package popups.app.activities;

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

/**
 * Asks for the code the server mailed at registration; a right code verifies the stored user.
 */
public class VerifyActivity extends BaseMenuActivity {
    private EditText txtVerifyCode;
    private Button btnVerify;
    private Button btnResend;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify);
        setActionbarMode(AppConstants.ACTIONBAR_MODE.NONE_NONE);

        txtVerifyCode = (EditText) findViewById(R.id.txt_verify_code);
        btnVerify = (Button) findViewById(R.id.btn_verify_submit);
        btnVerify.setOnClickListener(this);
        btnResend = (Button) findViewById(R.id.btn_verify_resend);
        btnResend.setOnClickListener(this);
        showAdmob(true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_verify_submit:
                if (ValidateHelper.validateEditTextRequiredFields(txtVerifyCode, "Verify code is required!")) {
                    // The text is trimmed before sending, so spaces typed around the code are not
                    // part of what the server checks.
                    verifyCode(String.valueOf(txtVerifyCode.getText()).trim());
                }
                break;
            case R.id.btn_verify_resend:
                resendCode();
                break;
            default:
                super.onClick(v);
                break;
        }
    }

    /**
     * Opens the progress dialog before sending; both the response and the error listener close it.
     */
    private void verifyCode(String code) {
        final AuthHelper authHelper = AuthHelper.getInstance(getApplicationContext());
        Map<String, String> params = new HashMap<String, String>();
        params.put("email", authHelper.getAuthenticatedUserEmail());
        params.put("code", code);
        UtilitiesHelper.openProgressDialog(this, getString(R.string.progress_message));
        JsonObjectRequest req = new JsonObjectRequest(AppConstants.REGISTER_VERIFY_URL, new JSONObject(params),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        UtilitiesHelper.closeProgressDialog();
                        if (ValidateHelper.validateJsonResponse(getApplicationContext(), response,
                                "Verify successful!", "Verify failed because ")) {
                            try {
                                // Prefers the user details returned by the server and falls back
                                // to the details already stored. Either way "is_verified" is set
                                // to the string "1" before AuthHelper stores them.
                                JSONObject userDetail = response.has("user_details")
                                        ? response.getJSONObject("user_details")
                                        : authHelper.getAuthenticatedUserDetails();
                                userDetail.put("is_verified", "1");
                                authHelper.updateAuthenticatedUser(userDetail);
                            } catch (JSONException e) {
                                // A JSON failure here skips the update of the stored user, yet the
                                // redirect below still runs, because it sits outside the try.
                                e.printStackTrace();
                            }
                            // The redirect runs only when the helper accepts the response; a
                            // failed verification leaves the user on this screen.
                            redirectToHello();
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
     * Opens no progress dialog, so neither listener closes one. The helper's result is ignored,
     * because nothing else depends on the outcome of a resend.
     */
    private void resendCode() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("email", AuthHelper.getInstance(getApplicationContext()).getAuthenticatedUserEmail());
        JsonObjectRequest req = new JsonObjectRequest(AppConstants.REGISTER_VERIFY_RESEND_CODE_URL, new JSONObject(params),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        ValidateHelper.validateJsonResponse(getApplicationContext(), response,
                                "A new verify code has been sent!", "Resend code failed because ");
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                UtilitiesHelper.openToast(getApplicationContext(), error.getMessage());
                VolleyLog.e("Error: ", error.getMessage());
            }
        });
        AppController.getInstance().addToRequestQueue(req);
    }
}
