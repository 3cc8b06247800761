/*
 * Runs the login screen, which offers three ways in: email and password, Google+ and Facebook. The
 * email path validates the form, hashes the password with MD5 and posts it to the login URL. Both
 * social paths take the email, name and id from the provider and post only the email to the
 * user-details URL. A known user is stored through AuthHelper and passed to processUserAfterLogin.
 * An unknown user is sent to RegisterActivity with those details filled in. Google connection
 * state comes from superclass accessors and is tied to the button by mSignInClicked. Facebook
 * session events arrive through a UiLifecycleHelper, which every lifecycle callback forwards to.
 */
package popups.app.activities;

import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.facebook.Request;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.model.GraphUser;
import com.facebook.widget.LoginButton;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.model.people.Person;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import popups.app.R;
import popups.app.app.AppController;
import popups.app.helpers.AppConstants;
import popups.app.helpers.AuthHelper;
import popups.app.helpers.StringMD5;
import popups.app.helpers.UtilitiesHelper;
import popups.app.helpers.ValidateHelper;

public class LoginActivity extends GoogleApiClientSupportActivity implements View.OnClickListener, View.OnTouchListener,
		GoogleApiClient.ConnectionCallbacks,	GoogleApiClient.OnConnectionFailedListener {
	/**
	 * Log tag used when printing the fetched Google+ profile.
	 */
	private static final String TAG = "LoginActivity";
	private EditText txtEmailInput, txtPasswordInput;
	private TextView txtSignInRegister;
	private Button btnSubmit, btnGPlusSignIn;
	private LoginButton btnFbLogin;
	private CheckBox rememberCheckBox;
	/**
	 * Built in onCreate with statusCallback; onResume, onPause, onDestroy, onSaveInstanceState and
	 * the default branch of onActivityResult all forward to it.
	 */
	private UiLifecycleHelper uiHelper; // for Facebook login
	// set when the user clicked the Google+ sign-in button
	private boolean mSignInClicked;
	/**
	 * Request code for RegisterActivity; since it is not 0, its result reaches the default branch
	 * of onActivityResult.
	 */
	private static final int RESULT_CODE_REG = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		setActionbarMode(AppConstants.ACTIONBAR_MODE.NONE_NONE);
		txtEmailInput = (EditText) findViewById(R.id.txt_signin_email);
		txtPasswordInput = (EditText) findViewById(R.id.txt_signin_password);
		txtSignInRegister = (TextView) findViewById(R.id.txt_signin_register);
		txtSignInRegister.setOnTouchListener(this);
		btnSubmit = (Button) findViewById(R.id.btn_signin_normal);
		btnSubmit.setOnClickListener(this);
		rememberCheckBox = (CheckBox) findViewById(R.id.chk_signin_rememberme);
		// LOGGING IN WITH GOOGLE
		btnGPlusSignIn = (Button) findViewById(R.id.btn_gplus_sign_in);
		btnGPlusSignIn.setOnClickListener(this);
		// LOGGING IN WITH FACEBOOK
		btnFbLogin = (LoginButton) findViewById(R.id.btn_fb_sign_in);
    	// Add user details permissions
        btnFbLogin.setReadPermissions("public_profile", "email");
        // statusCallback is a field initializer, so it is already set when the constructor
        // finishes and can be passed here.
        uiHelper = new UiLifecycleHelper(this, statusCallback);
        uiHelper.onCreate(savedInstanceState);
        showAdmob(true);
        // Registers this screen with the app tracker under the name "Login Activity".
        AppController.getInstance().initAppTracker("Login Activity", AppController.TrackerName.APP_TRACKER);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Paired with reportActivityStop in onStop so analytics sees when the screen is visible.
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		AuthHelper authHelper = AuthHelper.getInstance(getApplicationContext());
		// if user has set auth_remember_key for later login (typical for veirfying on splash page)
		if ("AUTH_TYPE_STD".equalsIgnoreCase(authHelper.getAuthenticationRemember())) {
			String email = authHelper.getAuthenticatedUserEmail();
			String hashedPwd = authHelper.getAuthenticatedUserHashedPwd();
			// Email and hash are copied into locals before signOut, so the request uses them
			// whatever signOut clears; authenticateUser with true stores them again on success.
			authHelper.signOut();
			authenticateUser(email, hashedPwd, true);
		} 
        uiHelper.onResume();
	}
	
    @Override
    public void onPause() {
        super.onPause();
        uiHelper.onPause();
    }
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		uiHelper.onDestroy();
	}

	@Override
	public void onClick(View v) {
		// Both fields are always checked, even after one fails, so both error messages can show at
		// once.
		boolean isContinue;
		switch (v.getId()) {
			// we are authenticating user and saving authentication credentials for sending to server
			case R.id.btn_signin_normal:
				isContinue = true;
				// Clearing the old errors first means a field that is now valid loses its stale
				// message.
				txtEmailInput.setError(null);
				txtPasswordInput.setError(null);
				// if email have invalid format
				if (!ValidateHelper.isValidEmail(txtEmailInput.getText().toString())) {
					txtEmailInput.setError(getString(R.string.activity_signin_email_invalid));
					isContinue = false;
				}
				// if password have invalid format
				if (!ValidateHelper.isValidPassword(txtPasswordInput.getText().toString())) {
					txtPasswordInput.setError(getString(R.string.activity_signin_password_invalid));
					isContinue = false;
				}
				if (isContinue) {
					signInWithNormal();
				}
				break;
			case R.id.btn_gplus_sign_in: // Sign in with Google
				signInWithGplus();
				break;
			default: // go to OnClick() method of the original object
				// Any other view id is handed to the superclass's onClick.
				super.onClick(v);
				break;
		}
	}
	
	/******************************
     * METHODS FOR CONNECTING WITH GOOGLE PLUS
     ******************************/
	@Override
	public void onConnectionFailed(ConnectionResult result) {
		// A failure with no resolution shows the Play services error dialog with request code 0
		// and keeps no result.
		if (!result.hasResolution()) {
			GooglePlayServicesUtil.getErrorDialog(result.getErrorCode(), this, 0).show();
			return;
		}
		// While a resolution intent is open, new results are ignored, so only one resolution runs
		// at a time; the stored result is what resolveSignInError later uses.
		if (!getIntentInProgress()) {
			setConnectionResult(result);
			if (mSignInClicked) {
				// The user has already clicked 'sign-in' so we attempt to
				// resolve all
				// errors until the user is signed in, or they cancel.
				resolveSignInError();
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int responseCode, Intent data) {
		switch (requestCode) {
			// Code 0 matches the request code used by startResolutionForResult and the error
			// dialog.
			case 0: // Google sign-in resolution
				if (responseCode != RESULT_OK) {
					// A cancelled or failed resolution clears the click flag, so the next
					// onConnectionFailed does not reopen the resolution by itself.
					mSignInClicked = false;
				}
				setIntentInProgress(false);
				// Reconnecting after either outcome lets a fixed error lead to onConnected, or an
				// unfixed one come back through onConnectionFailed.
				if (!getGoogleApiClient().isConnecting()) {
					getGoogleApiClient().connect();
				}
				break;
			default:
				// pass control further to facebook intent
				uiHelper.onActivityResult(requestCode, responseCode, data);
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// facebook part
        uiHelper.onSaveInstanceState(outState);
	}

	@Override
	public void onConnected(Bundle connectionHint) {
		super.onConnected(connectionHint);
		if (mSignInClicked) { // the sign-in waited for this connection
			getGooglePlusProfileInformation();
		}
		// Cleared in either case, so a later reconnect without a click does not fetch the profile
		// again.
		mSignInClicked = false;
	}

	@Override
	public void onConnectionSuspended(int cause) {
		super.onConnectionSuspended(cause);
		// The client reconnects right away after any suspension, whatever the cause.
		getGoogleApiClient().connect();
	}

	/******************************
	 * METHODS FOR AUTHENTICATION - START
	 ******************************/
	private void signInWithNormal() {
		String email = String.valueOf(txtEmailInput.getText());
		String password = String.valueOf(txtPasswordInput.getText());
		boolean isRemember = rememberCheckBox.isChecked();
		String md5Password = "";
		// get MD5 representation of password
		try {
			// If hashing throws, md5Password stays the empty string set above and is sent as is.
			md5Password = StringMD5.MD5(password);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		authenticateUser(email, md5Password, isRemember);
	}

	private void authenticateUser(String email, final String hashedPwd,
			final boolean isRemember) {
		// send the request with user given credentials
		Map<String, String> params = new HashMap<String, String>();
		params.put("email", email);
		params.put("password", hashedPwd);
		// Opened before the request is queued and closed in both listeners.
		UtilitiesHelper.openProgressDialog(this, getString(R.string.progress_message));
		JsonObjectRequest req = new JsonObjectRequest(AppConstants.LOGIN_URL, new JSONObject(params),
				new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				UtilitiesHelper.closeProgressDialog();
				String successMsg = "Login successful!";
				String failedMsg = "Login failed because ";
				// When validation fails nothing else happens here and the user stays on the form.
				if (ValidateHelper.validateJsonResponse(getApplicationContext(),
						response, successMsg, failedMsg)) {
					try {
						JSONObject userDetail = response.getJSONObject("user_details");
						AuthHelper authHelper = AuthHelper.getInstance(getApplicationContext());
						// "AUTH_TYPE_STD" is stored only when the checkbox is ticked; onResume
						// later reads that value to sign in again, and null stores no remember
						// value.
						authHelper.updateAuthenticatedUser(userDetail, hashedPwd,
								isRemember ? "AUTH_TYPE_STD" : null);
						processUserAfterLogin(userDetail, authHelper);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				UtilitiesHelper.closeProgressDialog();
				UtilitiesHelper.openToast(getApplicationContext(),
						error.getMessage());
				VolleyLog.e("Error: ", error.getMessage());
			}
		});
		// Adding request to request queue
		AppController.getInstance().addToRequestQueue(req);
	}

	/******************************
	 * AUTHENTICATION METHODS - END
	 ******************************/
	/**
	 * Sign-in into google
	 */
	private void signInWithGplus() {
		// A click during a connection attempt is ignored; the flag is only set when no attempt is
		// running.
		if (!getGoogleApiClient().isConnecting()) {
			mSignInClicked = true;
			resolveSignInError();
		}
	}
	
	/**
	 * Method to resolve any signIn errors
	 * */
	private void resolveSignInError() {
		// Launches the resolution stored by onConnectionFailed with request code 0, which
		// onActivityResult handles; if the intent cannot be sent, the flag is reset and the client
		// reconnects.
		if (getConnectionResult() != null && getConnectionResult().hasResolution()) {
			try {
				setIntentInProgress(true);
				getConnectionResult().startResolutionForResult(this, 0);
			} catch (IntentSender.SendIntentException e) {
				setIntentInProgress(false);
				getGoogleApiClient().connect();
			}
		}
		// When not yet connected, the profile is fetched later in onConnected, which checks
		// mSignInClicked.
		if (getGoogleApiClient().isConnected()) { // else onConnected fetches it
			mSignInClicked = false;
			getGooglePlusProfileInformation();
		}
	}
	
	/**
	 * Fetching user's information name, email, profile pic
	 */
	private void getGooglePlusProfileInformation() {
		try {
			// A null person leads only to a toast; any exception in the fetch is printed and no
			// login request is sent.
			if (Plus.PeopleApi.getCurrentPerson(getGoogleApiClient()) != null) {
				Person currentPerson = Plus.PeopleApi.getCurrentPerson(getGoogleApiClient());
				String personName = currentPerson.getDisplayName();
				String personPhotoUrl = currentPerson.getImage().getUrl();
				String personGooglePlusProfile = currentPerson.getUrl();
				// The email comes from the signed-in account name, not from the Person object.
				String email = Plus.AccountApi.getAccountName(getGoogleApiClient());
				Log.d(TAG, "Name: " + personName + ", plusProfile: "
						+ personGooglePlusProfile + ", email: " + email
						+ ", Image: " + personPhotoUrl);
				// The "AUTH_TYPE_GP" key decides which registration extra holds the id and is
				// stored as the remember value.
				authenticateUserBySocialEmail(email, personName, currentPerson.getId(), "AUTH_TYPE_GP");
			} else {
				Toast.makeText(getApplicationContext(), "Person information is null", Toast.LENGTH_LONG).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/******************************
	 * GOOGLE PLUS METHODS - END
	 ******************************/
	
	/******************************
	 * CUSTOM FACEBOOK API START
	 ******************************/
	private Session.StatusCallback statusCallback = new Session.StatusCallback() {
	    @Override
	    public void call(Session session, SessionState state, Exception exception) {
	    	// Every session state change, including failures, is handed to onSessionStateChange,
	    	// which acts only on an opened session.
	    	onSessionStateChange(session, state, exception);
	    }
	};
	/******************************
	 * CUSTOM FACEBOOK API END
	 ******************************/

	/******************************
	 * CURRENT ACTIVITY METHODS - START
	 ******************************/
	@Override
	public boolean onTouch(View v, MotionEvent e) {
		final int currentAction = e.getAction();
		switch (currentAction) {
			// Only the press itself is acted on, so one touch on the register text starts
			// RegisterActivity once.
			case MotionEvent.ACTION_DOWN:
				switch (v.getId()) {
					// if user wants to register - he will open RegisterActivity
					case R.id.txt_signin_register:
						Intent register = new Intent(this, RegisterActivity.class);
						startActivity(register);
						break;
				}
			}
		// The result comes from the activity's own onTouchEvent, not from whether the touch was
		// handled above.
		return super.onTouchEvent(e);
	}
    /******************************
	 * CURRENT ACTIVITY METHODS - END
	 ******************************/

	/******************************
	 * METHODS FOR FACEBOOK (AUTHENTICATION) - START
	 ******************************/
	// Session part
	private void onSessionStateChange(Session session, SessionState state, Exception exception) {
		// When Session is successfully opened (User logged-in) 
		if (session != null && session.isOpened()) {
			// get facebook user details
			UtilitiesHelper.openProgressDialog(this, getString(R.string.progress_message));
			// Fetches the current user's graph object; the dialog closes in the callback either
			// way, and an error response ends the flow silently.
			Request request = Request.newMeRequest(session, new Request.GraphUserCallback() {
				// callback after Graph API response with user object
				@Override
				public void onCompleted(GraphUser user, com.facebook.Response response) {
					UtilitiesHelper.closeProgressDialog();
					if (response.getError() == null) {
						// The email is read from the raw map under "email", a field made available
						// by the read permissions set in onCreate.
						String email = (String) user.asMap().get("email");
						authenticateUserBySocialEmail(email, user.getName(), user.getId(), "AUTH_TYPE_FB");
					}
				}
			});
			request.executeAsync();
		}
	}
	/******************************
	 * AUTHENTICATION METHODS - END
	 ******************************/
	
	/******************************
     * AUTHENTICATE USER BASED ON SOCIAL
     ******************************/
    // Called for authenticating the user after logging in via Facebook or Google
	private void authenticateUserBySocialEmail(final String email, final String fullName, final String userId, final String socialKey) {
		// send the request with user given email
		Map<String, String> params = new HashMap<String, String>();
		// Only the email is sent; the user's name and social id are kept for the registration
		// screen.
		params.put("email", email);
		//send the Volley request
		UtilitiesHelper.openProgressDialog(this, getString(R.string.progress_message));
		JsonObjectRequest req = new JsonObjectRequest(AppConstants.USER_GET_DETAILS_URL, new JSONObject(params),
				new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				UtilitiesHelper.closeProgressDialog();
				// A response that does not succeed is treated as an unknown user and leads to
				// registration, not to an error message.
				boolean result = ValidateHelper.checkJsonResponseSuccess(getApplicationContext(), response);
				if (result) {
					try {
						JSONObject userDetailsObj = response.getJSONObject("user_details");
						AuthHelper authHelper = AuthHelper.getInstance(getApplicationContext());
						// Social users store no password hash; the social key is stored as the
						// remember value, which onResume does not treat as a standard login.
						authHelper.updateAuthenticatedUser(userDetailsObj, null, socialKey);
						processUserAfterLogin(userDetailsObj, authHelper);
					} catch (JSONException e) { e.printStackTrace(); }
				} else {
					Intent register = new Intent(LoginActivity.this, RegisterActivity.class);
					// decide on which is social
					Bundle regBundle = new Bundle();
					regBundle.putString("EXTRA_USER_EMAIL_KEY", email);
					regBundle.putString("EXTRA_USER_FULLNAME_KEY", fullName);
					// decide on which of social methods we are authenticating
					if ("AUTH_TYPE_FB".equalsIgnoreCase(socialKey)) {
						regBundle.putString("EXTRA_USER_FB_KEY", userId);
					} else if ("AUTH_TYPE_GP".equalsIgnoreCase(socialKey)) {
						regBundle.putString("EXTRA_USER_GP_KEY", userId);
					}
					register.putExtras(regBundle);
					// Uses RESULT_CODE_REG, so the registration result goes through the default
					// branch of onActivityResult.
					startActivityForResult(register, RESULT_CODE_REG);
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
		// Adding request to request queue
		AppController.getInstance().addToRequestQueue(req);
	}
    
	/**
	 * After login (remembered as updateAuthenticatedUser was told) it redirects to the hello screen
	 */
	private void processUserAfterLogin(JSONObject userResponse, AuthHelper authHelper) {
    	// Every successful login, standard or social, ends here with the hello screen opened by
    	// the inherited redirectToHello.
    	redirectToHello(); // redirect to HelloActivity class
    }
}
