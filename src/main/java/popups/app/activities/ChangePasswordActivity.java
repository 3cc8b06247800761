/*
 * Lets the signed-in user change their password. On submit, changePassword validates the three
 * fields and checks that the new and confirm values match. Only then does submitPassword MD5-hash
 * the old and new values, show a progress dialog, and send both hashes with the stored user email
 * as JSON to the change-password service through the shared Volley queue. On a successful response
 * the new hash replaces the stored one and the screen closes; on a failed one it stays open, and
 * both callbacks close the dialog.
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

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;

import org.json.JSONException;
import org.json.JSONObject;

import popups.app.R;
import popups.app.app.AppController;
import popups.app.helpers.AppConstants;
import popups.app.helpers.AuthHelper;
import popups.app.helpers.StringMD5;
import popups.app.helpers.UtilitiesHelper;
import popups.app.helpers.ValidateHelper;

public class ChangePasswordActivity extends BaseMenuActivity {
	// ---- Properties ----
	private EditText txtOldPassword;
	private EditText txtNewPassword;
	private EditText txtConfirmPassword;
	private Button btnCancel;
	private Button btnSubmit;

	// ---- Constructor method ----
	public ChangePasswordActivity() {

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_password);
		// Must follow super.onCreate, which looks up the action bar buttons this mode arranges.
		setActionbarMode(AppConstants.ACTIONBAR_MODE.BACK_SETTING);

		// Setting layout component & events
		txtOldPassword = (EditText) findViewById(R.id.txt_old_password);
		txtNewPassword = (EditText) findViewById(R.id.txt_new_password);
		txtConfirmPassword = (EditText) findViewById(R.id.txt_confirm_new_password);
		btnCancel = (Button) findViewById(R.id.btn_change_password_cancel);
		btnSubmit = (Button) findViewById(R.id.btn_change_password_ok);

		// This activity is also the action bar's listener, so onClick handles form and bar buttons
		// alike.
		btnCancel.setOnClickListener(ChangePasswordActivity.this);
		btnSubmit.setOnClickListener(ChangePasswordActivity.this);
		
		// Runs after setContentView so the ad view can be found.
		showAdmob(true);
	}

	@Override
	public void onClick(View v) {
		// Check events
		switch (v.getId()) {
		case R.id.btn_change_password_cancel:
			// Cancel button clicked, go back to previous page.
			backPressed();
			break;
		case R.id.btn_change_password_ok:
			// Change password
			changePassword();
			break;
		// Other ids, such as the action bar buttons, go to the base class, whose left button goes
		// back in BACK_SETTING mode.
		default:
			// Go back to default action
			super.onClick(v);
		}
	}

	/**
	 * All three validators run without short-circuit, so each invalid field shows its own error at
	 * once. Matching is checked only when both new fields pass; otherwise isNewPassMatch is false.
	 * Example: a valid old password and two valid but different new values put an error on the
	 * confirm field and send nothing.
	 */
	private void changePassword() {
		// Validate current password
		boolean isOldPassValid = ValidateHelper.validateEditTextPassword(txtOldPassword,"Password must be at least 6 characters!");
		
		//Validate new password is valid.
		boolean isNewPassValid = ValidateHelper.validateEditTextPassword(txtNewPassword,"Password must be at least 6 characters!");
		
		//Validate confirm new password is valid.
		boolean isConfirmPassValid = ValidateHelper.validateEditTextPassword(txtConfirmPassword,"Password must be at least 6 characters!");
		
		//Confirm new password must be match with new password.
		boolean isNewPassMatch = true;
		if(isNewPassValid && isConfirmPassValid) {
			// Check new password and confirm new password
			String newPassword = String.valueOf(txtNewPassword.getText());
			String confirmPassword = String.valueOf(txtConfirmPassword.getText());
			if(!newPassword.equals(confirmPassword)) {
				isNewPassMatch = false;
				txtConfirmPassword.setError("The confirm password does not match!");
			} else {
				isNewPassMatch = true;
				txtConfirmPassword.setError(null);
			}
		} else isNewPassMatch = false;

		if(isOldPassValid && isNewPassMatch) {
			// Call service to update new password
			submitPassword();
		}
	}

	/**
	 * Gives the anonymous response listener a way to close this screen.
	 */
	private void backPressed() {
		super.onBackPressed();
	}

	private void submitPassword() {
		String paramOldPassword = String.valueOf(txtOldPassword.getText());
		String paramNewPassword = String.valueOf(txtNewPassword.getText());
		final String paramEmail = AuthHelper.getInstance(getApplicationContext()).getAuthenticatedUserEmail();
		
		//Hash passwords with MD5.
		String tmpOldPass = "";
		String tmpNewPass = "";
		// If hashing throws, the stack trace is printed and the request still goes out with the
		// initial values.
		try {
			tmpOldPass = StringMD5.MD5(paramOldPassword);
			tmpNewPass = StringMD5.MD5(paramNewPassword);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// Final copies so the anonymous listener can capture the new hash.
		final String md5OldPassword = tmpOldPass;
		final String md5NewPassword = tmpNewPass;
		
		// Create service url
		final String urlSubmitService = AppConstants.USER_CHANGE_PWD_URL;
		
		//Show progress dialog
		UtilitiesHelper.openProgressDialog(ChangePasswordActivity.this,"Sending request...");
		
		// Prepare sending parameters
		JSONObject params = new JSONObject();
		try {
			params.put("email",paramEmail);
			params.put("old_pass",md5OldPassword);
			params.put("new_pass",md5NewPassword);
	
			// Send a request to change the password via http post
			JsonObjectRequest req = new JsonObjectRequest(urlSubmitService,
					params, new Response.Listener<JSONObject>() {
	
						@Override
						public void onResponse(JSONObject response) {
							// Check response success
							String successMsg = "Change password successful!";
							String failedMsg = "Change password failed because ";
							// The stored hash is updated before closing, so later reads from
							// AuthHelper get the new one.
							if(ValidateHelper.validateJsonResponse(getApplicationContext(), response, successMsg, failedMsg)) {
								AuthHelper.getInstance(getApplicationContext()).setAuthenticatedUserHashedPwd(md5NewPassword);
								backPressed();
							}
							
							//Hide progress dialog
							UtilitiesHelper.closeProgressDialog();
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							// Hide progress dialog
							UtilitiesHelper.closeProgressDialog();
							
							// Show error message
							UtilitiesHelper.openToast(getApplicationContext(), error.getMessage());
							VolleyLog.e("Error: ", error.getMessage());
						}
					});
	
			// Adding request to request queue
			AppController.getInstance().addToRequestQueue(req);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
