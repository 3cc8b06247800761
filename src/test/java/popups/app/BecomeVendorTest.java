/*
 * Drives the become-vendor screen end to end under Robolectric. Before each test a verified user
 * is registered on the test API server and stored in AuthHelper, a content provider is installed
 * for the "media" authority, and MainActivity is switched to BecomeVendorFragment from the home
 * buttons. Tests pick photos through the chooser dialog, times through the date and time dialogs
 * and an address through MapSimpleActivity, then feed the results back by hand with receiveResult.
 * Outcomes are checked on field errors, toasts and the data the server reports back through post.
 */
package popups.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.URL;
import java.nio.ByteBuffer;
import java.time.Duration;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import popups.app.activities.MainActivity;
import popups.app.activities.MapSimpleActivity;
import popups.app.fragments.BecomeVendorFragment;
import popups.app.fragments.HelloFragment;
import popups.app.helpers.AuthHelper;
import popups.app.helpers.StringMD5;

/**
 * The Places shadow makes every Geocoder in the app answer with Places.known, which the address
 * step sets before the map screen looks up the typed text.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppTestSupport.Places.class)
public class BecomeVendorTest extends AppTestSupport {
    /**
     * Kept so the third test can recreate the activity through the same controller.
     */
    private ActivityController<MainActivity> controller;
    /**
     * Reassigned after a recreate, so field() and photoFrom() look in the current view tree.
     */
    private MainActivity main;

    /** The device's media store: the picked image's DATA column, and the scan of a camera file. */
    public static class MediaProvider extends ContentProvider {
        /**
         * Put in the single row each query returns; either an image file path, or null for an
         * image that offers only its content.
         */
        static String path;
        /**
         * Holds the arg of the latest call() to the provider; the camera tests read it as the path
         * of the file the app made for the capture.
         */
        static String scanned;
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] columns, String s, String[] a, String o) {
            MatrixCursor cursor = new MatrixCursor(columns);
            cursor.addRow(new Object[]{path});
            return cursor;
        }
        /**
         * Records the argument and answers with an EXTRA_STREAM uri for image id 8 in the external
         * images table.
         */
        @Override public Bundle call(String method, String arg, Bundle extras) {
            scanned = arg;
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "8"));
            return out;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /** A verified user (with address and phone) on the server, stored in the app as a login does. */
    static void signIn(String email) throws Exception {
        // The same MD5 hash goes to the server at register and into AuthHelper as the stored
        // password.
        String md5 = StringMD5.MD5("secret1");
        post("register", new JSONObject().put("email", email).put("fullname", "Paula Profile").put("password", md5));
        // Posted before verify-code, whose reply supplies the user_details stored below, so the
        // stored details include the phone and address.
        post("update-user-details", new JSONObject().put("email", email).put("phone", "5550001111")
                .put("address", new JSONObject().put("formatted_address", "10 Elm St").put("zipcode", "02139")));
        // verifyCodeFor reads the code the server issued at register, which verify-code must
        // receive for this email.
        JSONObject user = post("verify-code", new JSONObject().put("email", email).put("code", server().verifyCodeFor(email)));
        AuthHelper.getInstance(RuntimeEnvironment.getApplication())
                .updateAuthenticatedUser(user.getJSONObject("user_details"), md5, "AUTH_TYPE_STD");
    }

    /**
     * Runs only the main-looper tasks already due; unlike idleFor it does not move the clock, so
     * delayed posts stay queued.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Before
    public void openBecomeVendorFromHome() throws Exception {
        signIn("becomevendor@test.example");
        // Registered under the media authority that the MediaStore uris use, so the app's resolver
        // queries and calls on those uris reach MediaProvider. This happens before the activity is
        // built.
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        idle();
        // The home button swaps the container to BecomeVendorFragment, and idle() lets that
        // transaction run before the check below.
        main.findViewById(R.id.btn_hello_become).performClick();
        idle();
        assertTrue(main.getFragmentManager().findFragmentById(R.id.container) instanceof BecomeVendorFragment);
    }

    private EditText field(int id) {
        return (EditText) main.findViewById(id);
    }

    /**
     * Opens the photo chooser, taps row item and confirms, then returns the intent the fragment
     * started for a result. As the tests assert, row 0 leads to ACTION_PICK and row 1 to
     * ACTION_IMAGE_CAPTURE.
     */
    private IntentForResult photoFrom(int item) {
        main.findViewById(R.id.btn_pick_image).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getListView().performItemClick(null, item, item);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        return shadowOf(main).getNextStartedActivityForResult();
    }

    /**
     * One click on the field opens a date dialog and, once that is confirmed, a time dialog. The
     * month argument is zero-based, so 4 turns up as 05 in the stored value.
     */
    private void pickTime(int fieldId, int day, int hour, int minute) {
        main.findViewById(fieldId).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(2030, 4, day);
        date.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // Fetched only after the date dialog's OK and idle(), because the time dialog does not
        // exist before then.
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(hour, minute);
        time.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void sellPostsThePhotoTimesAndPickedAddressThenGoesHome() throws Exception {
        // A real 2048x1024 image is written so the app can decode and scale it, and
        // MediaProvider.path points the gallery result at it.
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "garden_sale.png");
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(2048, 1024, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", photo);
        MediaProvider.path = photo.getAbsolutePath();
        IntentForResult pick = photoFrom(0);
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // The data uri (image id 7) is looked up through MediaProvider.query, whose path yields
        // the file name checked next.
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "7")));
        assertEquals("garden_sale.png", field(R.id.txt_image_path).getText().toString());

        // Sets 9:30 and 17:45 on consecutive days; the fields show a 12-hour clock, so 17:45 reads
        // 5:45 PM.
        pickTime(R.id.txt_becomevendor_from, 17, 9, 30);
        pickTime(R.id.txt_becomevendor_to, 18, 17, 45);
        assertEquals("9:30 AM", field(R.id.txt_becomevendor_from).getText().toString());
        assertEquals("5:45 PM", field(R.id.txt_becomevendor_to).getText().toString());

        // The typed text travels to the map screen as its address extra. Places is set before that
        // screen starts so its lookup of that text finds the place.
        field(R.id.txt_becomevendor_address).setText("1 Market St");
        main.findViewById(R.id.btn_pick_address).performClick();
        IntentForResult pickAddress = shadowOf(main).getNextStartedActivityForResult();
        assertEquals("1 Market St", pickAddress.intent.getStringExtra("address"));
        Places.set("1 Market St, San Francisco", "94105", 37.7936, -122.395);
        MapSimpleActivity map = launch(MapSimpleActivity.class, pickAddress.intent);
        // Moves the main looper clock on by 1.1 s so work the map screen posts with a delay has
        // run before submit.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        map.findViewById(R.id.btn_mapsample_submit).performClick();
        // The map screen's result is handed to main by hand, as the system would deliver it; the
        // address and zip fields then take the geocoded line and postal code.
        shadowOf(main).receiveResult(pickAddress.intent, shadowOf(map).getResultCode(), shadowOf(map).getResultIntent());
        assertEquals("1 Market St, San Francisco", field(R.id.txt_becomevendor_address).getText().toString());
        assertEquals("94105", field(R.id.txt_becomevendor_zipcode).getText().toString());

        // Spinner position 1 is stored as category FS, which the search below relies on.
        field(R.id.txt_becomevendor_productname).setText("Garden tools");
        ((Spinner) main.findViewById(R.id.sp_becomevendor_category)).setSelection(1);
        idle();
        main.findViewById(R.id.btn_sell).performClick();
        // The server's answer arrives on another thread, so waitFor keeps pumping the main looper
        // until the toast appears.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("You have posted a sales promotion!", ShadowToast.getTextOfLatestToast());
        idle();
        assertTrue(main.getFragmentManager().findFragmentById(R.id.container) instanceof HelloFragment);

        JSONObject vendor = post("search", new JSONObject().put("category", "FS").put("product_name", "Garden tools"))
                .getJSONArray("vendors").getJSONObject(0);
        JSONObject address = vendor.getJSONObject("address");
        assertEquals("1 Market St, San Francisco|94105", address.getString("formatted_address") + "|" + address.getString("zipcode"));
        assertEquals(37.7936, address.getDouble("lat"), 1e-6);
        assertEquals(-122.395, address.getDouble("lng"), 1e-6);
        // The from picker sets the pop-up time: day 17 at 09:30, with month index 4 stored as 05.
        assertTrue(vendor.getString("popup_date").startsWith("2030-05-17 09:30"));
        // checked_by holds the signed-in user's email.
        assertEquals("becomevendor@test.example", post("vendor-details", new JSONObject().put("vendor_id",
                vendor.getString("vendor_id"))).getJSONObject("vendor").getString("checked_by"));
        // The uploaded photo is fetched from file_url. ByteBuffer reads big-endian ints, and width
        // and height sit at byte offsets 16 and 20.
        ByteBuffer png = ByteBuffer.wrap(new URL(vendor.getJSONObject("photo").getString("file_url")).openStream().readAllBytes());
        assertEquals(0x89504e47, png.getInt(0));
        // Worked example: fitting 2048x1024 into 1024x768 scales by min(1024/2048, 768/1024) =
        // 0.5, giving 1024x512.
        assertEquals("1024x512", png.getInt(16) + "x" + png.getInt(20)); // IHDR: fit into 1024x768
    }

    @Test
    public void sellRequiresEveryFieldAndTheCameraFillsThePhoto() throws Exception {
        // One click with every field empty sets each text error at once; category has no text
        // field, so its error comes as a toast.
        main.findViewById(R.id.btn_sell).performClick();
        assertEquals("Product Name is required!", field(R.id.txt_becomevendor_productname).getError().toString());
        assertEquals("Photo is required!", field(R.id.txt_image_path).getError().toString());
        assertEquals("Address is required!", field(R.id.txt_becomevendor_address).getError().toString());
        assertEquals("ZipCode is required!", field(R.id.txt_becomevendor_zipcode).getError().toString());
        assertEquals("Category is required!", ShadowToast.getTextOfLatestToast());
        // Text typed without a trip through the map screen is not accepted as an address.
        field(R.id.txt_becomevendor_address).setText("typed, never picked");
        main.findViewById(R.id.btn_sell).performClick();
        assertEquals("Address has not validated yet!", field(R.id.txt_becomevendor_address).getError().toString());

        // The app writes the capture file into the public Pictures directory, which must exist
        // first.
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        pictures.mkdirs();
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "com.example.camera.Capture";
        // Registers an activity for ACTION_IMAGE_CAPTURE so the package manager resolves the
        // capture intent.
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        IntentForResult capture = photoFrom(1);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        // The app creates the output file before the camera starts and passes its path to the
        // media provider, where MediaProvider.scanned records it.
        File output = new File(MediaProvider.scanned);
        assertEquals(pictures.getCanonicalFile(), output.getParentFile().getCanonicalFile());
        assertTrue(output.exists());
        // The camera result carries no data, so the shown name must come from the file the app
        // made before starting the camera.
        shadowOf(main).receiveResult(capture.intent, Activity.RESULT_OK, null);
        assertEquals(output.getName(), field(R.id.txt_image_path).getText().toString());
    }

    @Test
    public void aPhotoWithNoFilePathIsCopiedAndACameraPhotoOutlivesARecreatedScreen() throws Exception {
        MediaProvider.path = null; // e.g. a cloud photo: only its content can be read
        Uri cloud = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "9");
        // Three bytes are served for the cloud uri. Since the query returns no path, the app
        // copies the content into its cache directory.
        shadowOf(main.getContentResolver()).registerInputStream(cloud, new ByteArrayInputStream(new byte[] {1, 2, 3}));
        shadowOf(main).receiveResult(photoFrom(0).intent, Activity.RESULT_OK, new Intent().setData(cloud));
        String copy = field(R.id.txt_image_path).getText().toString();
        // A length of 3 shows the whole stream was copied into the file named in the field.
        assertEquals(3, new File(main.getCacheDir(), copy).length());

        ListView menu = (ListView) main.findViewById(R.id.menu_drawer);
        menu.performItemClick(menu.getAdapter().getView(3, null, menu), 3, 3); // kept when recreated
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).mkdirs();
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "com.example.camera.Capture";
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        IntentForResult capture = photoFrom(1);
        // recreate() destroys and rebuilds the activity and its fragment, so the capture file path
        // has to survive in saved state.
        main = controller.recreate().get();
        // The result goes straight to the restored fragment, with the request code of the capture
        // started before the recreate.
        main.getFragmentManager().findFragmentById(R.id.container).onActivityResult(capture.requestCode, Activity.RESULT_OK, null);
        assertEquals(new File(MediaProvider.scanned).getName(), field(R.id.txt_image_path).getText().toString());
    }
}
