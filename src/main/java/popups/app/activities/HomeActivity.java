/*
 * Acts as a splash screen that either signs a remembered user back in or sends them to the login
 * screen. onCreate checks for a network connection; without one it only shows the settings alert
 * and stays put. With one, it shows a loading dialog and, after 1.5 seconds, reads the stored
 * remember value from AuthHelper. For standard remembered logins it re-sends the stored email and
 * hashed password through Volley and routes the result to the main, verify or login screen. The
 * loading dialog is shared by onCreate, onStop and both request listeners.
 */
package popups.app.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;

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
import popups.app.controls.dialogs.CustomProgressDialog;
import popups.app.helpers.AppConstants;
import popups.app.helpers.AuthHelper;
import popups.app.helpers.ConnectionUtils;
import popups.app.helpers.UtilitiesHelper;
import popups.app.helpers.ValidateHelper;

public class HomeActivity extends Activity {
	/* Custom Objects */
	private AuthHelper authHelper;
	/* Custom Controls */
	private CustomProgressDialog loadingDlg;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content is set, so this comes ahead of
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);
		UtilitiesHelper.showHashKey(this);
		boolean hasConnection = ConnectionUtils.hasConnection(this);
		// The dialog and the delayed check happen only on this branch, so loadingDlg stays null
		// when there is no connection.
		if (hasConnection) { // if we don't have connection - prompt to open Wi fi
			loadingDlg = new CustomProgressDialog(this, R.drawable.ic_loading);
			loadingDlg.show();
			// delay before redirecting to the login/verify screen
			final Handler handler = new Handler();
	        // The Handler is created on the UI thread, so after the 1500 ms delay run() executes
	        // there and can start activities directly.
	        handler.postDelayed(new Runnable() {
	          @Override
	          public void run() {
	        	  authHelper = AuthHelper.getInstance(HomeActivity.this);
	        	  // A stored value that is null or different from the standard type fails the
	        	  // comparison and falls through to the login screen.
	        	  if (AuthHelper.AUTH_TYPE_STD.equals(authHelper.getAuthenticationRemember())) {
	        		  // Passing true keeps the remember value stored after a successful login, so
	        		  // the next launch signs in automatically again.
	        		  authenticateUser(authHelper.getAuthenticatedUserEmail(), authHelper.getAuthenticatedUserHashedPwd(), true);
	        		  
	        	  } else {
	        		  redirectToLogin();
	        	  }

	          }
	        }, 1500);
		} else {
			UtilitiesHelper.showSettingsAlert(this);
		} 
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// Needed because no dialog is created when onCreate found no connection.
		if (loadingDlg != null) {
			loadingDlg.dismiss();
		}
	}
	
	/**
	 * finish() after startActivity takes the splash off the back stack, so Back does not return to
	 * it; the two methods below do the same.
	 */
	private void redirectToLogin() {
		Intent login = new Intent(getApplicationContext(), LoginActivity.class);
		startActivity(login);
		overridePendingTransition(R.anim.fadein, R.anim.fadeout);
		finish();
	}
	
	private void redirectToVerify() {
		Intent verify = new Intent(getApplicationContext(), VerifyActivity.class);
		startActivity(verify);
		overridePendingTransition(R.anim.fadein, R.anim.fadeout);
		finish();
	}
	
	private void redirectToMain() {
		Intent main = new Intent(getApplicationContext(), MainActivity.class);
		startActivity(main);
		overridePendingTransition(R.anim.fadein, R.anim.fadeout);
		finish();
	}
	
    /******************************
     * AUTHENTICATE THE USER - START
     * We are authenticating user after he logged in with email/password
     * After that we are getting user details
     ******************************/
    private void authenticateUser(String email, final String hashedPwd, final boolean isRemember) {   
    	// send the request with user given credentials
    	Map<String, String> params = new HashMap<String, String>();
    	params.put("email", email);
    	// The stored password is already hashed and is sent exactly as kept.
    	params.put("password", hashedPwd);
    	JsonObjectRequest req = new JsonObjectRequest(AppConstants.LOGIN_URL, new JSONObject(params), 
    			new Response.Listener<JSONObject>() {
    		@Override
    		public void onResponse(JSONObject response) {
    			// loadingDlg is set here because this request is only sent from the delayed
    			// runnable, which runs after the dialog was created.
    			loadingDlg.dismiss();
    			String successMsg = "Login successful!";
    			String failedMsg = "Login failed because ";
    			if(ValidateHelper.validateJsonResponse(getApplicationContext(), response, successMsg, failedMsg)) {
    				try {
    					JSONObject userDetail = response.getJSONObject("user_details");
    					AuthHelper authHelper = AuthHelper.getInstance(getApplicationContext());
    					// if user hasn't checked Remember fields
    					authHelper.updateAuthenticatedUser(userDetail, hashedPwd, isRemember ? "AUTH_TYPE_STD" : null);
    					// user is not verified => will redirected to VerifyActivity
    	    	        if (userDetail.getString("is_verified").equals("1")) {
    	    	        	redirectToMain();
    	    	        } else {
    	    	        	redirectToVerify();
    	    	        }
    				} catch (JSONException e) { e.printStackTrace(); }
    			} else {
    				// A response that fails validation sends the user to the login screen to sign
    				// in by hand.
    				redirectToLogin();
    			}
    		}
    	}, new Response.ErrorListener() {
    		@Override
    		public void onErrorResponse(VolleyError error) {
    			// Network and server errors also end on the login screen, after the message is
    			// shown in a toast.
    			loadingDlg.dismiss();
    			UtilitiesHelper.openToast(getApplicationContext(), error.getMessage());
    			VolleyLog.e("Error: ", error.getMessage());
    			redirectToLogin();
    		}
    	});
    	// Adding request to request queue
    	AppController.getInstance().addToRequestQueue(req);
    }
    /******************************
     * AUTHENTICATE THE USER - END
     ******************************/
}
