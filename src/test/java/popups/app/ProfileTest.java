/*
 * Drives the profile screens under Robolectric against the API server that the shared helpers from
 * BecomeVendorTest and AppTestSupport post to. The screens covered are the profile page opened
 * from the drawer, the change-password form and the profile-update form. Each test first signs a
 * user in with signIn, or writes one straight into AuthHelper. It then types into fields, clicks
 * buttons and waits for the asynchronous request to end by polling for a toast, a finishing screen
 * or a started activity. Outcomes are checked in the AuthHelper store the activities write to, and
 * password changes also by fresh login posts to the server.
 */
package popups.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static popups.app.BecomeVendorTest.idle;
import static popups.app.BecomeVendorTest.post;
import static popups.app.BecomeVendorTest.signIn;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import popups.app.activities.ChangePasswordActivity;
import popups.app.activities.MainActivity;
import popups.app.activities.MapSimpleActivity;
import popups.app.activities.UserProfileUpdateActivity;
import popups.app.fragments.UserProfileFragment;
import popups.app.helpers.AuthHelper;
import popups.app.helpers.StringMD5;

/**
 * The Places shadow from AppTestSupport is installed for every test here, so the address picker
 * returns whatever Places.set last configured.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppTestSupport.Places.class)
public class ProfileTest extends AppTestSupport {

    /**
     * Returns the AuthHelper singleton for the test application, the same store the activities
     * read and write, so assertions see what the screens saved.
     */
    private static AuthHelper auth() {
        return AuthHelper.getInstance(RuntimeEnvironment.getApplication());
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /**
     * String.valueOf turns a missing error into the text "null" instead of throwing, so a field
     * that unexpectedly has no error fails the assertEquals with a readable message.
     */
    private static String error(Activity activity, int id) {
        return String.valueOf(((TextView) activity.findViewById(id)).getError());
    }

    /**
     * Sends the MD5 of the password, as the app does, and returns only the server's result field;
     * the tests expect "SUCCESS" or "FAILED".
     */
    private static String login(String email, String password) throws Exception {
        return post("login", new JSONObject().put("email", email).put("password", StringMD5.MD5(password))).getString("result");
    }

    @Test
    public void profileShowsTheStoredUserOnResumeAndOpensItsTwoScreens() throws Exception {
        // setup() runs create, start and resume, so the drawer and its adapter exist before the
        // click below.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        idle();
        ListView menu = (ListView) main.findViewById(R.id.menu_drawer);
        // Position 4 of the drawer is the entry the next assertion expects to put a
        // UserProfileFragment into the container; the same index is passed as position and id.
        menu.performItemClick(menu.getAdapter().getView(4, null, menu), 4, 4);
        idle();
        assertTrue(main.getFragmentManager().findFragmentById(R.id.container) instanceof UserProfileFragment);
        // With nobody signed in yet the fragment shows the logged-out title.
        assertEquals("You are not logged in", text(main, R.id.tv_userprofile_title));

        signIn("profile@test.example");
        // Signing in does not touch the fragment already shown, so a pause/resume cycle is needed
        // for it to re-read the stored user.
        controller.pause().resume();
        assertEquals("Your profile", text(main, R.id.tv_userprofile_title));
        ListView list = (ListView) main.findViewById(R.id.lv_profileItem);
        StringBuilder rows = new StringBuilder();
        // Each row is built fresh through the adapter with a null convertView and flattened to
        // "title=value;", so one string check covers both the order and the contents of all rows.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            rows.append(((TextView) row.findViewById(R.id.tv_item_title)).getText()).append('=')
                    .append(((TextView) row.findViewById(R.id.tv_item_value)).getText()).append(';');
        }
        // The expected values assume signIn stores a user with these details; the Name row comes
        // first and Phone last.
        assertEquals("Name=Paula Profile;E-mail=profile@test.example;Address=10 Elm St;Zip code=02139;Phone=5550001111;",
                rows.toString());

        main.findViewById(R.id.btn_change_password).performClick();
        waitForStarted(ChangePasswordActivity.class);
        main.findViewById(R.id.btn_update_profile).performClick();
        waitForStarted(UserProfileUpdateActivity.class);
    }

    /**
     * Refills all three fields on every call, so each submission is judged on exactly the values
     * passed here.
     */
    private static void changePassword(Activity screen, String old, String next, String confirm) {
        type(screen, R.id.txt_old_password, old);
        type(screen, R.id.txt_new_password, next);
        type(screen, R.id.txt_confirm_new_password, confirm);
        screen.findViewById(R.id.btn_change_password_ok).performClick();
    }

    @Test
    public void changePasswordChecksItsFieldsThenStoresTheNewHashAndALaterLoginUsesIt() throws Exception {
        signIn("changepassword@test.example");
        ChangePasswordActivity screen = launch(ChangePasswordActivity.class, null);
        // All three values are under 6 characters ("short" has 5, "tiny" has 4), so each field
        // gets the same length error at once.
        changePassword(screen, "short", "tiny", "tiny");
        assertEquals("Password must be at least 6 characters!", error(screen, R.id.txt_old_password));
        assertEquals("Password must be at least 6 characters!", error(screen, R.id.txt_new_password));
        assertEquals("Password must be at least 6 characters!", error(screen, R.id.txt_confirm_new_password));
        // Every length is now valid but "better22" and "better23" differ, so only the confirm
        // field is flagged.
        changePassword(screen, "secret1", "better22", "better23");
        assertEquals("The confirm password does not match!", error(screen, R.id.txt_confirm_new_password));
        // This input passes the local checks and reaches the server, which rejects the wrong old
        // password; the screen stays open and the stored hash is unchanged.
        changePassword(screen, "wrong11", "better22", "better22");
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Change password failed because the old password is wrong", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
        assertEquals(StringMD5.MD5("secret1"), auth().getAuthenticatedUserHashedPwd());

        // With the right old password the change succeeds, the screen finishes, and both the local
        // hash and the server login switch to the new password.
        changePassword(screen, "secret1", "better22", "better22");
        waitFor(screen::isFinishing);
        assertEquals("Change password successful!", ShadowToast.getTextOfLatestToast());
        assertEquals(StringMD5.MD5("better22"), auth().getAuthenticatedUserHashedPwd());
        assertEquals("SUCCESS", login("changepassword@test.example", "better22"));
        assertEquals("FAILED", login("changepassword@test.example", "secret1"));
    }

    @Test
    public void updateProfileSendsTheFormAndPickedAddressThenStoresTheNewDetails() throws Exception {
        signIn("updateprofile@test.example");
        UserProfileUpdateActivity screen = launch(UserProfileUpdateActivity.class, null);
        // The form opens prefilled from the stored user, with the five fields joined by "|" so
        // that one assertion checks them all.
        assertEquals("Paula Profile|updateprofile@test.example|10 Elm St|02139|5550001111",
                text(screen, R.id.txt_update_profile_fullname) + "|" + text(screen, R.id.txt_update_profile_email) + "|"
                        + text(screen, R.id.txt_update_profile_address) + "|" + text(screen, R.id.txt_update_profile_zipcode)
                        + "|" + text(screen, R.id.txt_update_profile_phonenumber));
        // A single space still counts as no name, and "123" fails the phone format, so one click
        // sets both errors.
        type(screen, R.id.txt_update_profile_fullname, " ");
        type(screen, R.id.txt_update_profile_phonenumber, "123");
        screen.findViewById(R.id.btn_update_profile_ok).performClick();
        assertEquals("FullName is required!", error(screen, R.id.txt_update_profile_fullname));
        assertEquals("Phone number is not correct format!", error(screen, R.id.txt_update_profile_phonenumber));

        screen.findViewById(R.id.btn_pick_address).performClick();
        // The pick button starts the map screen for a result; its intent is kept both to launch
        // that screen and to hand the result back below.
        IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
        // Primes the Places shadow with the address and zip code the pick should yield; the form
        // assertions further down expect exactly these.
        Places.set("5 Oak Ave, Springfield", "62704", 0, 0);
        MapSimpleActivity map = launch(MapSimpleActivity.class, pick.intent);
        // Advances the main looper 1.1 seconds of fake time so work the map screen posts with a
        // delay has run before the tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        ((GoogleMap.MapSurface) map.findViewById(R.id.mapSimpleView)).tapAt(new LatLng(39.78, -89.65));
        map.findViewById(R.id.btn_mapsample_submit).performClick();
        // Robolectric does not route results between separately built activities, so the map's
        // result code and intent are delivered to the form by hand.
        shadowOf(screen).receiveResult(pick.intent, shadowOf(map).getResultCode(), shadowOf(map).getResultIntent());
        assertEquals("5 Oak Ave, Springfield", text(screen, R.id.txt_update_profile_address));
        assertEquals("62704", text(screen, R.id.txt_update_profile_zipcode));

        // The address fields now hold the picked values; a valid name and a 10-digit phone let the
        // submission through.
        type(screen, R.id.txt_update_profile_fullname, "Paula Newname");
        type(screen, R.id.txt_update_profile_phonenumber, "5559998888");
        screen.findViewById(R.id.btn_update_profile_ok).performClick();
        waitFor(screen::isFinishing);
        assertEquals("Update profile successful!", ShadowToast.getTextOfLatestToast());
        JSONObject stored = auth().getAuthenticatedUserDetails();
        JSONObject address = stored.getJSONObject("address");
        assertEquals("Paula Newname|5559998888|5 Oak Ave, Springfield|62704", stored.getString("fullname") + "|"
                + stored.getString("phone") + "|" + address.getString("formatted_address") + "|" + address.getString("zipcode"));
        // The latitude is compared as a double within 1e-4 of the tapped 39.78, since it is stored
        // as a number and not as text.
        assertEquals(39.78, address.getDouble("lat"), 1e-4);
    }

    @Test
    public void updateProfileSendsAnAddressTypedByHandWhenNoneIsStored() throws Exception {
        // The account is registered on the server directly, then stored locally with only an email
        // and a name, so the form starts with no stored address.
        String email = "typedaddress@test.example";
        post("register", new JSONObject().put("email", email).put("fullname", "Tia Typed").put("password", StringMD5.MD5("secret1")));
        auth().updateAuthenticatedUser(new JSONObject().put("email", email).put("fullname", "Tia Typed"), "", "AUTH_TYPE_STD");
        UserProfileUpdateActivity screen = launch(UserProfileUpdateActivity.class, null);
        // With no picked place, the hand-typed address and zip code are what the submission is
        // expected to save under "address".
        type(screen, R.id.txt_update_profile_address, "3 Birch Ln");
        type(screen, R.id.txt_update_profile_zipcode, "30301");
        screen.findViewById(R.id.btn_update_profile_ok).performClick();
        waitFor(screen::isFinishing);
        JSONObject address = auth().getAuthenticatedUserDetails().getJSONObject("address");
        assertEquals("3 Birch Ln|30301", address.getString("formatted_address") + "|" + address.getString("zipcode"));
    }
}
