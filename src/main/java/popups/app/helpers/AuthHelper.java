/*
 * Keeps the signed-in user's state in preferences through PrefUtils, under fixed namespaced keys.
 * That state is the profile JSON, login email, full name, a stored password hash and a remember
 * flag. getInstance lazily creates one shared instance and rebinds it to the application context
 * on every call. Login code calls updateAuthenticatedUser with the server's user object. The
 * getters read values back with "" as the default. signOut blanks the details, password and
 * remember keys, but leaves the email and full name stored.
 */
package popups.app.helpers;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import popups.app.preferences.PrefUtils;

public class AuthHelper {
    public static final String AUTH_TYPE_STD = "AUTH_TYPE_STD";
    public static final String AUTH_TYPE_FB = "AUTH_TYPE_FB";
    public static final String AUTH_TYPE_GP= "AUTH_TYPE_GP";

    private static final String PREFS_USER_DETAILS_KEY = "popups.app.PREFS_USER_DETAILS_KEY";
    private static final String PREFS_LOGIN_PASSWORD_KEY = "popups.app.PREFS_LOGIN_PASSWORD_KEY";
    private static final String PREFS_LOGIN_EMAIL_KEY = "popups.app.PREFS_LOGIN_EMAIL_KEY";
    private static final String PREFS_LOGIN_REMEMBER_KEY = "popups.app.PREFS_LOGIN_REMEMBER_KEY";
    private static final String PREFS_USER_FULLNAME_KEY = "popups.app.PREFS_USER_FULLNAME_KEY";

    /**
     * This is created on the first getInstance call and reused after that. All preference access
     * goes through its context field.
     */
    private static AuthHelper _this = null;
    private Context context = null;

    private AuthHelper() {
        // Exists only to defeat instantiation.
    }

    public static AuthHelper getInstance(Context context) {
        if(_this == null) {
            _this = new AuthHelper();
        }
        // The application context is stored rather than the caller's context, so the shared
        // instance never holds on to an Activity.
        _this.context = context.getApplicationContext();
        return _this;
    }

    /**
     * Null hash or remember values are saved as "", so the getters cannot tell them apart from a
     * value that was never set. The details, hash and remember writes happen before the JSON is
     * read. If "email" or "fullname" is missing, getString throws and the exception is only
     * printed. In that case the new details are saved while the email and name keys keep their
     * earlier values.
     */
    public void updateAuthenticatedUser(JSONObject userDetails, String hashedPwd, String remember){
        PrefUtils.saveToPrefs(context, PREFS_USER_DETAILS_KEY, userDetails.toString());
        PrefUtils.saveToPrefs(context, PREFS_LOGIN_PASSWORD_KEY, hashedPwd==null ? "" : hashedPwd);
        PrefUtils.saveToPrefs(context, PREFS_LOGIN_REMEMBER_KEY, remember==null ? "" : remember);

        try {
            String email = userDetails.getString("email");
            String fullName = userDetails.getString("fullname");

            PrefUtils.saveToPrefs(context, PREFS_LOGIN_EMAIL_KEY, email);
            PrefUtils.saveToPrefs(context, PREFS_USER_FULLNAME_KEY, fullName);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * This overload updates only the profile, email and name, and leaves the stored hash and
     * remember flag as they were.
     */
    public void updateAuthenticatedUser(JSONObject userDetails){
        PrefUtils.saveToPrefs(context, PREFS_USER_DETAILS_KEY, userDetails.toString());
        try {
            String email = userDetails.getString("email");
            String fullName = userDetails.getString("fullname");

            PrefUtils.saveToPrefs(context, PREFS_LOGIN_EMAIL_KEY, email);
            PrefUtils.saveToPrefs(context, PREFS_USER_FULLNAME_KEY, fullName);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getAuthenticationRemember(){
        return PrefUtils.getFromPrefs(context, PREFS_LOGIN_REMEMBER_KEY, "");
    }
    public void setAuthenticationRemember(String remember){
        PrefUtils.saveToPrefs(context, PREFS_LOGIN_REMEMBER_KEY, remember);
    }

    /**
     * After signOut, or before any login, the stored string is "". Parsing it throws, so this
     * returns null and callers must check for null.
     */
    public JSONObject getAuthenticatedUserDetails(){
        String detailsString = PrefUtils.getFromPrefs(context, PREFS_USER_DETAILS_KEY, "");
        JSONObject object= null;
        try {
            object = new JSONObject(detailsString);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return object;
    }

    public String getAuthenticatedUserEmail(){
        return PrefUtils.getFromPrefs(context, PREFS_LOGIN_EMAIL_KEY, "");
    }
    public String getAuthenticatedUserHashedPwd(){
        return PrefUtils.getFromPrefs(context, PREFS_LOGIN_PASSWORD_KEY, "");
    }

    public void setAuthenticatedUserHashedPwd(String hashedPwd) {
        PrefUtils.saveToPrefs(context, PREFS_LOGIN_PASSWORD_KEY, hashedPwd);
    }
    public String getAuthenticatedUserFullName(){
        return PrefUtils.getFromPrefs(context, PREFS_USER_FULLNAME_KEY, "");
    }


    /**
     * Only three keys are blanked here. getAuthenticatedUserEmail and getAuthenticatedUserFullName
     * still return the last user's values afterwards.
     */
    public void signOut(){
        PrefUtils.saveToPrefs(context, PREFS_LOGIN_REMEMBER_KEY, "");
        PrefUtils.saveToPrefs(context, PREFS_USER_DETAILS_KEY, "");
        PrefUtils.saveToPrefs(context, PREFS_LOGIN_PASSWORD_KEY, "");
    }
}
