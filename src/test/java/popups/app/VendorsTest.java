/*
 * Robolectric tests that create vendors on the test server through the HTTP endpoints the app
 * itself posts to. They then drive the search, results and details screens and check what those
 * screens show. The static helpers do the setup: vendor posts a multipart form and reads back the
 * stored details, setLocation fixes the device's last GPS position so distances are predictable,
 * and search fills in and submits the search form. Each test uses its own zip code, so one test's
 * vendors cannot turn up in another test's search. Server replies and image loads arrive later, so
 * checks go through waitFor or advance the main looper's clock.
 */
package popups.app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.*;

import com.github.amlcurran.showcaseview.ShowcaseView;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import popups.app.activities.*;
import popups.app.helpers.AuthHelper;
import popups.app.models.Vendor;

/** Search vendors, the results list and map, the vendor details with comments. */
@RunWith(RobolectricTestRunner.class)
public class VendorsTest extends AppTestSupport {

    /**
     * Sends the body unchanged under the given content type to a path below the server root, and
     * parses the reply as one JSON object; an error status makes getInputStream throw an
     * IOException, which fails the test.
     */
    static JSONObject post(String endpoint, String type, byte[] body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server().rootUrl() + endpoint).openConnection();
        // Writing a body with doOutput set turns the connection's default GET into a POST.
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", type);
        c.getOutputStream().write(body);
        return new JSONObject(new String(c.getInputStream().readAllBytes(), "UTF-8"));
    }

    /** A vendor with an 8x4 photo, posted as become-vendor does; returns its details. */
    static JSONObject vendor(String category, String product, String zip, double lat, double lng) throws Exception {
        // The boundary must not occur in any field value or in the PNG bytes, or the server would
        // split the body in the wrong place.
        String b = "vendorsTestBoundary";
        // Flattened name/value pairs: even indexes hold field names and odd ones their values, so
        // lat 34.1 is sent as the text "34.1".
        String[] fields = {"category", category, "product_name", product, "zipcode", zip, "lat", "" + lat, "lng", "" + lng,
                "formatted_address", "1 Elm St, Pasadena", "time_from", "2024-05-01 10:00:00"};
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        for (int i = 0; i < fields.length; i += 2) {
            // Each part is a delimiter line, a Content-Disposition header, a blank line, the value
            // and a closing CRLF.
            body.write(("--" + b + "\r\nContent-Disposition: form-data; name=\"" + fields[i] + "\"\r\n\r\n" + fields[i + 1] + "\r\n").getBytes());
        }
        body.write(("--" + b + "\r\nContent-Disposition: form-data; name=\"product_image\"; filename=\"p.png\"\r\n\r\n").getBytes());
        // An all-black PNG 8 pixels wide and 4 high is written straight into the body; the screens
        // later expect width 4 once it is made round.
        ImageIO.write(new BufferedImage(8, 4, BufferedImage.TYPE_INT_RGB), "png", body);
        // The CRLF ends the image part, and the delimiter with a trailing "--" closes the whole
        // multipart body.
        body.write(("\r\n--" + b + "--\r\n").getBytes());
        // getString throws a JSONException if the reply has no vendor_id, so a failed creation
        // stops the test here.
        String id = post("become-vendor", "multipart/form-data; boundary=" + b, body.toByteArray()).getString("vendor_id");
        return post("vendor-details", "application/json", ("{\"vendor_id\":\"" + id + "\"}").getBytes()).getJSONObject("vendor");
    }

    /**
     * The category is a spinner position, not a code; in these tests position 0 finds the GS
     * vendors, 1 the FS vendors and 2 the PU vendors.
     */
    static void search(android.app.Activity screen, int category, String zip, String product) {
        ((Spinner) screen.findViewById(R.id.sp_searchvendor_category)).setSelection(category);
        ((EditText) screen.findViewById(R.id.txt_searchvendor_zipcode)).setText(zip);
        ((EditText) screen.findViewById(R.id.txt_searchvendor_product)).setText(product);
        // Results come back asynchronously, so callers wait for the next started activity or
        // toast.
        screen.findViewById(R.id.btn_searchvendor_search).performClick();
    }

    /** Picasso hands its results on after a delay, so the clock must run. */
    static int photoWidth(View photo) {
        // Advances the main looper's clock 50 ms so delayed tasks run; callers repeat this inside
        // waitFor until the image has arrived.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        // This is 4 for the 8x4 photo after it is cut round to its shorter side.
        return ((ImageView) photo).getDrawable().getIntrinsicWidth();
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    @Test
    public void searchFromTheHomeScreenNeedsACategoryAndOpensTheResults() throws Exception {
        // Two vendors match "lamp" in the same zip but differ in category, and a third shares the
        // category but not the product, so only a search filtering on both returns exactly one.
        String id = vendor("GS", "Old lamps", "99611", 34.1, -118.1).getString("vendor_id");
        String fs = vendor("FS", "Old lamps", "99611", 34.1, -118.1).getString("vendor_id");
        vendor("GS", "Rugs", "99611", 34.1, -118.1);
        // The user is 0.1 degree of latitude south of the vendors at the same longitude, which is
        // about 6.9 miles.
        setLocation(34.0, -118.1);

        MainActivity main = launch(MainActivity.class, null);
        main.findViewById(R.id.btn_hello_search).performClick();
        waitFor(() -> main.findViewById(R.id.btn_searchvendor_search) != null);
        // Searching with no category chosen only shows a toast.
        main.findViewById(R.id.btn_searchvendor_search).performClick();
        assertEquals("Category is required!", ShadowToast.getTextOfLatestToast());

        // The partial word "lamp" is enough to find "Old lamps".
        search(main, 0, "99611", "lamp");
        ArrayList<Vendor> vendors = waitForStarted(VendorActivity.class).getParcelableArrayListExtra("vendors");
        assertEquals(1, vendors.size());
        assertEquals(id, vendors.get(0).getVendorId());
        // The distance comes from the location set above: 0.1 degree of latitude gives 6.9 mi,
        // checked to within 0.05.
        assertEquals(6.9, vendors.get(0).getCustomAddress().getDistance(), 0.05);

        // No vendor in this test has zip 99619, so a toast appears instead of the results screen.
        search(main, 0, "99619", "");
        waitFor(() -> "No results found.".equals(ShadowToast.getTextOfLatestToast()));

        // A search screen launched on its own works the same way; category 1 finds only the FS
        // vendor.
        SearchVendorActivity older = launch(SearchVendorActivity.class, null);
        search(older, 1, "99611", "");
        vendors = waitForStarted(VendorActivity.class).getParcelableArrayListExtra("vendors");
        assertEquals(1, vendors.size());
        assertEquals(fs, vendors.get(0).getVendorId());
    }

    @Test
    public void resultsShowAsListAndMapWithTheTutorialOnceAndOpenTheDetails() throws Exception {
        // Shoes sits 0.1 degree of latitude north of the user set below (6.9 mi); Hats also
        // differs in longitude.
        String shoes = vendor("PU", "Shoes", "99612", 34.2, -118.2).getString("vendor_id");
        vendor("PU", "Hats", "99612", 34.3, -118.3);
        setLocation(34.1, -118.2);
        MainActivity main = launch(MainActivity.class, null);
        main.findViewById(R.id.btn_hello_search).performClick();
        waitFor(() -> main.findViewById(R.id.btn_searchvendor_search) != null);
        search(main, 2, "99612", "");
        Intent results = waitForStarted(VendorActivity.class);
        ArrayList<Vendor> vendors = results.getParcelableArrayListExtra("vendors");
        // The server's order isn't fixed, so the Shoes row is looked up rather than assumed.
        int row = shoes.equals(vendors.get(0).getVendorId()) ? 0 : 1;
        vendors.get(1 - row).setCategory("FT"); // a category with an icon but no marker

        VendorActivity list = launch(VendorActivity.class, results);
        ViewGroup content = list.findViewById(android.R.id.content);
        // On first launch the tutorial overlay is the last child added to the content view.
        assertTrue(((ShowcaseView) content.getChildAt(content.getChildCount() - 1)).isShowing());
        ListView listView = list.findViewById(R.id.vendor_list);
        View item = listView.getAdapter().getView(row, null, listView);
        // The address row joins the formatted address and the zip with ", ".
        assertEquals("1 Elm St, Pasadena, 99612", text(item, R.id.address));
        assertEquals("Shoes, 6.9 mi", text(item, R.id.products));
        // time_from "2024-05-01 10:00:00" is shown as "May 1, 2024 10:00 AM".
        assertEquals("Popped Up May 1, 2024 10:00 AM", text(item, R.id.poppedTime));
        // The thumbnail is chosen by category: PU gives ic_pu and FT gives ic_ft.
        assertEquals(R.drawable.ic_pu, shadowOf(((ImageView) item.findViewById(R.id.thumbnail)).getDrawable()).getCreatedFromResId());
        View other = listView.getAdapter().getView(1 - row, null, listView);
        assertEquals(R.drawable.ic_ft, shadowOf(((ImageView) other.findViewById(R.id.thumbnail)).getDrawable()).getCreatedFromResId());
        // Clicking a row opens the details screen with that vendor's id.
        listView.performItemClick(item, row, row);
        assertEquals(shoes, shadowOf(list).getNextStartedActivity().getStringExtra("vendor_id"));

        Button toggle = list.getActionBar().getCustomView().findViewById(R.id.btn_actionbarchild_custom_setting);
        ViewFlipper flipper = list.findViewById(R.id.vendor_flipper);
        // The button's label names the view it switches to, so it reads "Map View" while the list
        // is shown.
        assertEquals("Map View", toggle.getText().toString());
        toggle.performClick();
        assertEquals("List View", toggle.getText().toString());
        assertEquals(1, flipper.getDisplayedChild());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3)); // the camera fits the markers
        GoogleMap.MapSurface map = list.findViewById(R.id.vendor_mapView);
        // The FT vendor has no marker, so tapping its position opens no info window.
        map.tapAt(new LatLng(34.3, -118.3));
        assertNull(map.getInfoWindow());
        map.tapAt(new LatLng(34.2, -118.2));
        assertEquals("Pop Up Sale", text(map.getInfoWindow(), R.id.tv_title));
        assertEquals("1 Elm St, Shoes", text(map.getInfoWindow(), R.id.tv_address));
        // The info window drops the fraction, so the list's 6.9 mi shows as 6 mi here.
        assertEquals("6 mi", text(map.getInfoWindow(), R.id.tv_marker_distance));
        waitFor(() -> photoWidth(map.getInfoWindow().findViewById(R.id.img_vendor_photo)) == 4);
        // Clicking the info window opens the same vendor's details as the list row does.
        map.getInfoWindow().performClick();
        assertEquals(shoes, shadowOf(list).getNextStartedActivity().getStringExtra("vendor_id"));
        toggle.performClick();
        assertEquals(0, flipper.getDisplayedChild());

        content = launch(VendorActivity.class, results).findViewById(android.R.id.content);
        assertEquals(1, content.getChildCount()); // no tutorial the second time
    }

    @Test
    public void detailsShowTheVendorAndItsCommentsAndPostOne() throws Exception {
        String id = vendor("GS", "Chairs", "99613", 34.5, -118.5).getString("vendor_id");
        // Eleven comments: the first load shows ten, leaving one for the all-comments button to
        // fetch.
        for (int i = 1; i <= 11; i++) {
            post("comment", "application/json", new JSONObject().put("vendor_id", id).put("posted_by", "other@test.example")
                    .put("comment", "Comment " + i).toString().getBytes());
        }
        // Signs a user in so that a comment posted from the screen carries this email.
        AuthHelper.getInstance(RuntimeEnvironment.getApplication()).updateAuthenticatedUser(
                new JSONObject().put("email", "details@test.example").put("fullname", "Dee Tails"));
        VendorDetailsActivity details = launch(VendorDetailsActivity.class, new Intent().putExtra("vendor_id", id));
        LinearLayout comments = details.findViewById(R.id.ll_vendordetails_comments);
        View root = details.getWindow().getDecorView();
        // Waits until both the ten comments and the product text have arrived.
        waitFor(() -> comments.getChildCount() == 10 && text(root, R.id.tv_vendordetails_product).length() > 0);
        assertEquals("Chairs", text(root, R.id.tv_vendordetails_product));
        // Category GS is shown as "Yard Sale/Garage Sale".
        assertEquals("Yard Sale/Garage Sale", text(root, R.id.tv_vendordetails_category));
        assertEquals("1 Elm St, Pasadena", text(root, R.id.tv_vendordetails_address));
        assertEquals("Popped Up May 1, 2024 10:00 AM", text(root, R.id.tv_vendordetails_poppeduptime));
        assertEquals("other@test.example", text(comments.getChildAt(0), R.id.tv_comment_name));
        // Comments are newest first: Comment 11, posted last, is at the top.
        assertEquals("Comment 11", text(comments.getChildAt(0), R.id.tv_comment_text));
        // Only the date's shape is checked, as in "May 1, 2024 10:00 AM", because it is the time
        // the comment was posted.
        assertTrue(text(comments.getChildAt(0), R.id.tv_comment_date).matches("[A-Z][a-z]{2} \\d+, \\d{4} \\d+:\\d\\d [AP]M"));
        waitFor(() -> photoWidth(details.findViewById(R.id.img_vendordetails_photo)) == 4); // 8x4 made round

        Button all = details.findViewById(R.id.btn_vendordetails_all_comments);
        assertEquals(View.VISIBLE, all.getVisibility());
        // Loading all comments brings in the eleventh and hides the button.
        all.performClick();
        waitFor(() -> comments.getChildCount() == 11);
        assertEquals(View.GONE, all.getVisibility());

        EditText field = details.findViewById(R.id.txt_vendordetails_comment);
        // An empty comment sets an error on the field and posts nothing.
        details.findViewById(R.id.btn_vendordetails_post).performClick();
        assertEquals("Comment is required!", field.getError().toString());
        field.setText("Nice chairs");
        details.findViewById(R.id.btn_vendordetails_post).performClick();
        // The new comment is put at the top, making 12, under the signed-in user's email.
        waitFor(() -> comments.getChildCount() == 12);
        assertEquals("Comment posted!", ShadowToast.getTextOfLatestToast());
        assertEquals("details@test.example", text(comments.getChildAt(0), R.id.tv_comment_name));
        assertEquals("Nice chairs", text(comments.getChildAt(0), R.id.tv_comment_text));
    }

    /**
     * Sets the last known GPS position on the shadowed LocationManager; call it before launching a
     * screen that measures distances.
     */
    static void setLocation(double lat, double lng) {
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(lat);
        here.setLongitude(lng);
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
    }
}
