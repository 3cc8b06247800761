/*
 * Holds the app's shared constants. These are the service endpoint URLs, the result strings
 * matched against server replies, action bar mode codes, request field names and timing limits.
 * Every endpoint is built by appending a path segment to one root, which the JVM system property
 * popups.service.root can replace. ValidateHelper compares the "result" field of JSON replies
 * against SUCCESS.
 */
package popups.app.helpers;

public final class AppConstants {
    public static final int PICK_LOCATION_REQUEST = 1;

    //url
    public static final String SERVICE_ROOT_URL = System.getProperty("popups.service.root", "http://service.example/app/index.php/api/index/");
    /**
     * The root and each endpoint are joined once, when the class initialises. The system property
     * must therefore be set before this class is first loaded, or the endpoints keep the default
     * root.
     */
    public static final String VENDOR_SEARCH_URL = SERVICE_ROOT_URL + "search";
    public static final String VENDOR_GET_DETAIL_URL = SERVICE_ROOT_URL + "vendor-details";
    public static final String VENDOR_BECOME_URL = SERVICE_ROOT_URL + "become-vendor";
    public static final String VENDOR_POST_COMMENT_URL = SERVICE_ROOT_URL + "comment";
    public static final String VENDOR_GET_COMMENT_URL = SERVICE_ROOT_URL + "get-comments";
    public static final String VENDOR_CHECK_IN_URL = SERVICE_ROOT_URL + "check-in";

    public static final String REGISTER_VERIFY_URL = SERVICE_ROOT_URL + "verify-code";
    public static final String REGISTER_URL = SERVICE_ROOT_URL + "register";
    public static final String REGISTER_VERIFY_RESEND_CODE_URL = SERVICE_ROOT_URL + "resend-code";

    public static final String LOGIN_URL = SERVICE_ROOT_URL + "login";
    public static final String USER_GET_DETAILS_URL = SERVICE_ROOT_URL + "user-details";
    public static final String USER_CHANGE_PWD_URL = SERVICE_ROOT_URL + "change-password";
    public static final String USER_UPDATE_DETAILS_URL = SERVICE_ROOT_URL + "update-user-details";

    public static final String PRIVACY_POLICY_URL = SERVICE_ROOT_URL + "privacy-policy";
    public static final String TERMS_CONDITIONS_URL = SERVICE_ROOT_URL + "terms-conditions";


    /**
     * ValidateHelper compares against this with case-sensitive equals, so a reply of "success"
     * counts as failure.
     */
    public static final String SUCCESS = "SUCCESS";
    public static final String FAILED = "FAILED";
    /**
     * The values after MENU_SETTING are distinct powers of two, so each could be tested as its own
     * bit. MENU_SETTING is zero and so has no bit of its own.
     */
    public final class ACTIONBAR_MODE{
        public static final int MENU_SETTING = 0;
        public static final int BACK_SETTING = 1;
        public static final int MENU_BUTTON = 2;
        public static final int BACK_SHARE = 4;
        public static final int BACK_BUTTON = 8;
        public static final int MENU_EMPTY= 16;
        public static final int NONE_NONE= 32;
    }

    /**
     * The string value is "CANCEL", not "ACTION", so code that uses this constant as a key reads
     * or writes under "CANCEL".
     */
    public static final String ACTION = "CANCEL";
    public static final String MESSAGE = "MESSAGE";

    public static final String LISTVIEW = "List View";
    public static final String MAPVIEW = "Map View";

    public static final int GOOGLEMAP_ANIMATE_TIME = 2000;
    public static final int TIMEOUT_LIMIT = 1000;

    //Request field
    public static final String REQUEST_CATEGORY = "category";
    public static final String REQUEST_TIME_FROM = "time_from";
    public static final String REQUEST_TIME_TO = "time_to";

    //CheckIn request field
    public static final String REQUEST_ADDRESS= "address";
    /**
     * These strings are field names, so they must match the names the server expects exactly.
     */
    public static final String REQUEST_PRODUCT = "product_name";
    public static final String REQUEST_CHECKED_BY = "checked_by";
    public static final String REQUEST_COMMENT = "comment";
    public static final String REQUEST_ACTIVITY = "FromActivity";

    //Comment
    public static final int VENDOR_COMMENT_RETRIEVE = 10;
    public static final int VENDOR_COMMENT_RETRIEVE_ALL = 0;

    /**
     * SO_TIMEOUT_LIMIT and TIMEOUT_LIMIT are separate values, 5000 and 1000, and callers choose
     * which one applies.
     */
    public static final int SO_TIMEOUT_LIMIT = 5000;
}
