/*
 * Shows a sign-up form, optionally prefilled from intent extras, and posts the entered data as
 * JSON to the register endpoint. onCreate wires the views and builds a terms sentence with two
 * tappable spans that open the privacy policy and terms screens. onClick runs validateRequestData
 * and calls register only when every check passes. register hashes the password with MD5, opens a
 * progress dialog and queues a Volley request whose success path calls redirectToHello and
 * finishes this activity. The social account ids read from the extras in onCreate are kept in
 * fields until register sends them.
 */
package popups.app.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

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
import popups.app.helpers.StringMD5;
import popups.app.helpers.UtilitiesHelper;
import popups.app.helpers.ValidateHelper;

public class RegisterActivity extends BaseMenuActivity implements View.OnClickListener {

    /**
     * Read by validateRequestData for the checks and by register for the values that are sent.
     */
    private EditText txtFullName,
            txtEmail,
            txtPassword;
    /**
     * fullName and email only prefill the form; fbUserId and gpUserId are sent as fb_key and
     * gp_key and stay null when the intent has no extras or lacks those keys.
     */
    private String fullName,
            email,
            gpUserId,
            fbUserId;
    private Button btnRegister;

    /**
     * Keys that onCreate reads from the starting intent's extras; each value is read as a String.
     */
    public static final String EXTRA_USER_EMAIL_KEY = "EXTRA_USER_EMAIL_KEY";
    public static final String EXTRA_USER_FULLNAME_KEY = "EXTRA_USER_FULLNAME_KEY";
    public static final String EXTRA_USER_FB_KEY = "EXTRA_USER_FB_KEY";
    public static final String EXTRA_USER_GP_KEY = "EXTRA_USER_GP_KEY";

    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        setActionbarMode(AppConstants.ACTIONBAR_MODE.BACK_SETTING);

        txtFullName = (EditText)findViewById(R.id.txt_register_fullname);
        txtEmail = (EditText)findViewById(R.id.txt_register_email);
        txtPassword = (EditText)findViewById(R.id.txt_register_password);

        btnRegister = (Button)findViewById(R.id.btn_register);
        btnRegister.setOnClickListener(this);

        showAdmob(true);

        // getExtras is null when the activity starts without extras, and then all four fields keep
        // their null defaults.
        Bundle extras = getIntent().getExtras();
        if(extras!=null){
            email = extras.getString(RegisterActivity.EXTRA_USER_EMAIL_KEY);
            fullName = extras.getString(RegisterActivity.EXTRA_USER_FULLNAME_KEY);
            fbUserId = extras.getString(RegisterActivity.EXTRA_USER_FB_KEY);
            gpUserId = extras.getString(RegisterActivity.EXTRA_USER_GP_KEY);
            // Only a non-empty value overwrites the field, so an empty extra leaves the field as
            // the layout defines it.
            if(email!=null && !email.equals("")){
                txtEmail.setText(email);
            }
            if(fullName!=null && !fullName.equals("")){
                txtFullName.setText(fullName);
            }
        }

        // The span offsets below are character indices into this exact text, so any change to the
        // wording must be matched by new offsets.
        SpannableString ss = new SpannableString("By registering with Pop Ups, you agree to our Privacy Policy and  Terms & Conditions.");
        ClickableSpan clickableSpanPP = new ClickableSpan() {
            public void onClick(View textView) {
                Intent i = new Intent(getApplicationContext(), PrivacyPolicyActivity.class);
                startActivity(i);
                overridePendingTransition(R.anim.fadein,R.anim.fadeout);
            }
        };

        ClickableSpan clickableSpanTC = new ClickableSpan() {
            public void onClick(View textView) {
                Intent i = new Intent(getApplicationContext(), TermConditionActivity.class);
                startActivity(i);
                overridePendingTransition(R.anim.fadein,R.anim.fadeout);
            }
        };

        // End indices are exclusive: 46 to 60 covers "Privacy Policy", and 66 to 84 covers "Terms
        // & Conditions", counting the double space after "and" that puts "Terms" at 66.
        ss.setSpan(clickableSpanPP, 46, 60, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(clickableSpanTC, 66, 84, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        TextView textView = (TextView) findViewById(R.id.tv_terms_conditions);
        // LinkMovementMethod passes taps on the text to the ClickableSpan handlers; without it the
        // spans are drawn but never receive clicks.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setText(ss);

        //track the screen
        AppController.getInstance().initAppTracker("Register Activity", AppController.TrackerName.APP_TRACKER);
    }

    public void onClick(View view){

        switch (view.getId()){
            case R.id.btn_register:

                if(validateRequestData()){
                    register();
                }
                break;
            // The result is RESULT_OK rather than RESULT_CANCELED, so a caller can only recognise
            // this exit by the CANCEL extra.
            case R.id.btn_img_menu:
                Intent data = new Intent();
                data.putExtra("CANCEL","CANCEL");
                setResult(RESULT_OK, data);

                super.onBackPressed();
                break;

            // Any other view id, such as the shared menu buttons, is handled by BaseMenuActivity.
            default:
                super.onClick(view);
                break;
        }
    }

    /**
     * Every field is checked on its own and the results are combined only on the last line, so an
     * earlier failure does not skip later checks. The email format check and the 6-character
     * password length check run only when the field passed its required check, so an empty field
     * gets only the "required" message.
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

        // Check if password is required and check if password length is at least 6
        boolean valPassword = ValidateHelper.validateEditTextRequiredFields(txtPassword,
                "Password is required!");
        if(valPassword){
            valPassword = ValidateHelper.validateEditTextLength(txtPassword, 6,
                    "Password must be at least 6 characters!");
        }

        return (valFullName && valEmail && valPassword);
    }

    private void register(){

        String paramFullName = String.valueOf(txtFullName.getText());
        String paramEmail = String.valueOf(txtEmail.getText());
        String paramPassword = String.valueOf(txtPassword.getText());
        String paramFBKey = fbUserId;
        String paramGPlusKey = gpUserId;

        // On either exception the stack trace is printed and md5Password keeps its initial empty
        // value, and that value is what gets sent.
        String md5Password = "";
        try {
            md5Password = StringMD5.MD5(paramPassword);

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // The dialog opened here is closed in both the success and the error listener once the
        // request completes.
        UtilitiesHelper.openProgressDialog(this, "Sending request...");

        JSONObject params = new JSONObject();

        try{

            //Build request params
            params.put("fullname", paramFullName);
            params.put("email", paramEmail);
            params.put("password", md5Password);
            params.put("fb_key", paramFBKey);
            params.put("gp_key", paramGPlusKey);

            //Make request body
            JsonObjectRequest req = new JsonObjectRequest(AppConstants.REGISTER_URL, params,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {

                            String successMsg = "Register successful!";
                            String failedMsg = "Register failed because ";

                            // validateJsonResponse decides success from the response and takes
                            // both messages. On success, redirectToHello runs before finish, so
                            // going back from the next screen does not return to this form. The
                            // dialog is closed in either case.
                            if(ValidateHelper.validateJsonResponse(getApplicationContext(),
                                    response,
                                    successMsg,
                                    failedMsg)){
                                redirectToHello();
                                finish();
                            }

                            UtilitiesHelper.closeProgressDialog();

                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // The dialog is closed first, and the error's message is then shown as a toast
                    // and logged.
                    UtilitiesHelper.closeProgressDialog();
                    UtilitiesHelper.openToast(getApplicationContext(), error.getMessage());
                    VolleyLog.e("Error: ", error.getMessage());
                }
            });

            // Adding request to request queue
            AppController.getInstance().addToRequestQueue(req);

        }catch(JSONException ex){
            ex.printStackTrace();
        }
    }
}
