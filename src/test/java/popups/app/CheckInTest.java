/*
 * Tests vendor check-in and the map address picker under Robolectric, with the Places shadow
 * answering every Geocoder lookup. Check-ins start from the home screen's fragments or from
 * CheckinVendorActivity. Each one ends by searching the test API server for the product and
 * comparing who checked in, the comment and the stored address. The picker tests open
 * MapSimpleActivity from the become-vendor and profile screens and read the CustomAddress it
 * returns. Activities the app starts are launched by hand from the intent that waitForStarted
 * catches.
 */
package popups.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static popups.app.MainScreenTest.idle;
import static popups.app.MainScreenTest.shown;

import android.app.Activity;
import android.location.Address;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.facebook.Session;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.plus.Plus;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import popups.app.activities.CheckinVendorActivity;
import popups.app.activities.MainActivity;
import popups.app.activities.MapSimpleActivity;
import popups.app.activities.UserProfileUpdateActivity;
import popups.app.fragments.CheckInVendorFragment;
import popups.app.fragments.HelloFragment;
import popups.app.fragments.SubmitVendorFragment;
import popups.app.models.CustomAddress;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppTestSupport.Places.class)
public class CheckInTest extends AppTestSupport {

    /**
     * Places.known and the sign-in state of Plus and Session are static, so they are cleared
     * before each test to keep one test's accounts or places out of the next.
     */
    @Before
    public void reset() {
        Plus.setSignedInAccount(null, null, null);
        Session.setSignedInAccount(null, null, null);
        Session.setActiveSession(null);
        Places.known = new ArrayList<Address>();
    }

    /** The details of the one vendor a search for the product finds. */
    static JSONObject vendorOnServer(String category, String product) throws Exception {
        // Fails unless exactly one vendor matches, which is why each test puts its own prefix in
        // the product name.
        JSONObject found = post("search", new JSONObject().put("category", category).put("product_name", product));
        assertEquals(1, found.getJSONArray("vendors").length());
        String id = found.getJSONArray("vendors").getJSONObject(0).getString("vendor_id");
        return post("vendor-details", new JSONObject().put("vendor_id", id)).getJSONObject("vendor");
    }

    static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /**
     * Joins the parts with bars and rounds coordinates to four places, in US locale so the decimal
     * mark is a dot. For example, 34.05 becomes 34.0500 whether it came from a parcel or from
     * JSON.
     */
    static String where(String line, String zip, double lat, double lng) {
        return String.format(Locale.US, "%s|%s|%.4f|%.4f", line, zip, lat, lng);
    }

    static String where(CustomAddress a) {
        return where(a.getFormattedAddress(), a.getZipCode(), a.getLatitude(), a.getLongitude());
    }

    static String where(JSONObject a) throws Exception {
        return where(a.getString("formatted_address"), a.getString("zipcode"), a.getDouble("lat"), a.getDouble("lng"));
    }

    /**
     * Position 1 posts category FS and position 2 posts PU, while position 3 stays on the screen
     * with the toast Category is required!. The pauses let each step's posted work run.
     */
    static void fill(Activity screen, int category, String product) {
        ((Spinner) screen.findViewById(R.id.sp_checkinvendor_category)).setSelection(category);
        type(screen, R.id.txt_checkinvendor_product, product);
        idle(100);
        screen.findViewById(R.id.btn_checkinvendor_setlocation).performClick();
        idle(100);
    }

    /**
     * The check-in answer comes from the server on another thread, so waitFor pumps the looper
     * until the success toast shows.
     */
    static void submit(Activity screen, int button) {
        screen.findViewById(button).performClick();
        waitFor(() -> "Vendor check in successful!".equals(ShadowToast.getTextOfLatestToast()));
    }

    static GoogleMap.MapSurface map(Activity screen, int id) {
        return (GoogleMap.MapSurface) screen.findViewById(id);
    }

    @Test
    public void checkInFromTheHomeScreenSubmitsTheSearchedPlaceAndGoesHome() throws Exception {
        MainActivity main = MainScreenTest.signedInMain("checkin-home@test.example");
        main.findViewById(R.id.btn_hello_checkin).performClick();
        idle(100);
        type(main, R.id.txt_checkinvendor_comment, "ice cold");
        fill(main, 3, "checkin-home lemonade");
        assertEquals("Category is required!", ShadowToast.getTextOfLatestToast());
        assertEquals(CheckInVendorFragment.class, shown(main));
        fill(main, 2, "checkin-home lemonade");
        assertEquals(SubmitVendorFragment.class, shown(main));

        // Set before the tap: the shadow answers any position with this place, so tapping at 20,30
        // shows its line and zip joined by a comma.
        Places.set("12 Elm St", "90210", 34.05, -118.25);
        map(main, R.id.submitvendor_map).tapAt(new LatLng(20, 30));
        assertEquals("12 Elm St, 90210", ((TextView) main.findViewById(R.id.tv_submitvendor_address)).getText().toString());
        // The search for the typed text takes the coordinates of the found place, which is why the
        // server keeps 34.05,-118.25 and not the tapped point.
        type(main, R.id.txt_submitvendor_address, "elm st");
        main.findViewById(R.id.btn_submitvendor_search).performClick();
        submit(main, R.id.btn_submitvendor_submit);
        idle(100);
        // After a successful submit the main screen goes back home.
        assertEquals(HelloFragment.class, shown(main));

        JSONObject vendor = vendorOnServer("PU", "checkin-home lemonade");
        assertEquals("checkin-home@test.example", vendor.getString("checked_by"));
        assertEquals("ice cold", vendor.getString("comment"));
        assertEquals(where("12 Elm St", "90210", 34.05, -118.25), where(vendor.getJSONObject("address")));
    }

    @Test
    public void checkInScreenSubmitsTheTappedPlaceThroughTheMapScreen() throws Exception {
        MainScreenTest.signedInMain("checkin-old@test.example");
        CheckinVendorActivity checkIn = launch(CheckinVendorActivity.class, null);
        fill(checkIn, 1, "checkin-old flash sale");
        // fill starts the map screen for a result; Robolectric does not run it, so it is launched
        // from the caught intent.
        MapSimpleActivity mapScreen = launch(MapSimpleActivity.class, waitForStarted(MapSimpleActivity.class));
        idle(1100);
        // This place's own coordinates are 0,0, yet the server stores the tapped 40.71,-74.0. A
        // tap keeps its position and takes only the line and zip from the geocoder.
        Places.set("7 Oak Ave", "10001", 0, 0);
        map(mapScreen, R.id.mapSimpleView).tapAt(new LatLng(40.71, -74.0));
        submit(mapScreen, R.id.btn_mapsample_submit);

        JSONObject vendor = vendorOnServer("FS", "checkin-old flash sale");
        assertEquals("checkin-old@test.example", vendor.getString("checked_by"));
        assertEquals(where("7 Oak Ave", "10001", 40.71, -74.0), where(vendor.getJSONObject("address")));
    }

    @Test
    public void checkInMapScreenWithNoLocationAsksForOneOnSubmit() throws Exception {
        MainScreenTest.signedInMain("checkin-nowhere@test.example");
        fill(launch(CheckinVendorActivity.class, null), 1, "checkin-nowhere sale");
        MapSimpleActivity mapScreen = launch(MapSimpleActivity.class, waitForStarted(MapSimpleActivity.class));
        idle(1100); // no location fix here: no place is marked
        mapScreen.findViewById(R.id.btn_mapsample_submit).performClick();
        assertEquals("Please set the vendor location on the map!", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Checks that the map screen finished with RESULT_OK and reads the CustomAddress parcel it put
     * under MESSAGE.
     */
    static CustomAddress returned(MapSimpleActivity mapScreen) {
        assertTrue(mapScreen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(mapScreen).getResultCode());
        return shadowOf(mapScreen).getResultIntent().getParcelableExtra("MESSAGE");
    }

    @Test
    public void becomeVendorAddressIsSearchedMarkedAndSubmittedBack() throws Exception {
        MainActivity main = MainScreenTest.signedInMain("pick-become@test.example");
        main.findViewById(R.id.btn_hello_become).performClick();
        idle(100);
        type(main, R.id.txt_becomevendor_address, "market sq");
        main.findViewById(R.id.btn_pick_address).performClick();
        Places.set("1 Market Sq", "02108", 42.36, -71.06);
        MapSimpleActivity mapScreen = launch(MapSimpleActivity.class, waitForStarted(MapSimpleActivity.class));
        idle(1100);
        map(mapScreen, R.id.mapSimpleView).tapAt(new LatLng(42.36, -71.06)); // the marker: its info window
        // The info window shows the place's address line alone, without the zip.
        assertEquals("1 Market Sq", ((TextView) map(mapScreen, R.id.mapSimpleView).getInfoWindow()
                .findViewById(R.id.marker_map_address)).getText());
        mapScreen.findViewById(R.id.btn_mapsample_submit).performClick();
        assertEquals(where("1 Market Sq", "02108", 42.36, -71.06), where(returned(mapScreen)));
    }

    @Test
    public void profileAddressSearchWithNoMatchWarnsAndBackReturnsTheTappedPlace() throws Exception {
        MainScreenTest.signedInMain("pick-profile@test.example");
        launch(UserProfileUpdateActivity.class, null).findViewById(R.id.btn_pick_address).performClick();
        MapSimpleActivity mapScreen = launch(MapSimpleActivity.class, waitForStarted(MapSimpleActivity.class));
        idle(1100);
        type(mapScreen, R.id.txt_mapsample_address, "nowhere");
        long now = SystemClock.uptimeMillis();
        for (boolean backend : new boolean[] {true, false}) { // a geocoder with no backend answers null
            // An empty answer and a null answer must both produce the same warning.
            Places.known = backend ? new ArrayList<Address>() : null;
            // Cleared on each pass so the dialog checked is the one this search raised.
            ShadowAlertDialog.reset();
            // The search reacts to a touch-down event, so only ACTION_DOWN is dispatched.
            mapScreen.findViewById(R.id.btn_mapsample_search).dispatchTouchEvent(
                    MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
            assertEquals("Please Provide the Proper Place",
                    shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        }

        Places.set("9 Pine Rd", "60601", 0, 0);
        map(mapScreen, R.id.mapSimpleView).tapAt(new LatLng(41.88, -87.63));
        // The action bar's back button, like submit, returns the tapped place with RESULT_OK.
        mapScreen.getActionBar().getCustomView().findViewById(R.id.btn_actionbarchild_back).performClick();
        assertEquals(where("9 Pine Rd", "60601", 41.88, -87.63), where(returned(mapScreen)));
    }
}
