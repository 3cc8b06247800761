/*
 * Tests MainActivity's navigation drawer, home buttons and log-out, and the back button of the
 * custom action bar in each action bar mode. Signed-in state is created locally through
 * AuthHelper, and the static Plus and Session accounts are cleared before each test. Drawer
 * movement is driven by hand through settle, because Robolectric draws no frames.
 */
package popups.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.Session;
import com.google.android.gms.plus.Plus;

import java.lang.reflect.Method;
import java.time.Duration;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import popups.app.activities.BaseMenuActivity;
import popups.app.activities.ForgotPasswordActivity;
import popups.app.activities.LoginActivity;
import popups.app.activities.MainActivity;
import popups.app.activities.MapFragmentActivity;
import popups.app.fragments.BecomeVendorFragment;
import popups.app.fragments.CheckInVendorFragment;
import popups.app.fragments.HelloFragment;
import popups.app.fragments.SearchVendorFragment;
import popups.app.fragments.UserProfileFragment;
import popups.app.helpers.AuthHelper;
import popups.app.models.Menu;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest extends AppTestSupport {

    /**
     * Plus and Session hold sign-in state statically, so each test starts signed out of both.
     */
    @Before
    public void resetAccounts() {
        Plus.setSignedInAccount(null, null, null);
        Session.setSignedInAccount(null, null, null);
        Session.setActiveSession(null);
    }

    /** MainActivity with a remembered user stored as a login stores the server's user_details. */
    static MainActivity signedInMain(String email) throws Exception {
        // The user is written straight into AuthHelper without contacting the server, with blank
        // address fields and an empty password hash; the new activity then gets 100 ms of looper
        // time.
        JSONObject address = new JSONObject().put("formatted_address", "").put("city", "").put("lat", 0)
                .put("lng", 0).put("zipcode", "");
        AuthHelper.getInstance(RuntimeEnvironment.getApplication()).updateAuthenticatedUser(new JSONObject()
                .put("email", email).put("fullname", "Tester").put("phone", "").put("is_verified", "1")
                .put("address", address), "", "AUTH_TYPE_STD");
        MainActivity main = launch(MainActivity.class, null);
        idle(100);
        return main;
    }

    /**
     * Unlike a plain idle(), this advances the looper clock by ms and runs whatever falls due, so
     * delayed posts run too.
     */
    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** The drawer slides on frame draws (computeScroll), which Robolectric does not make itself. */
    static void settle(DrawerLayout drawer) {
        idle(500);
        drawer.computeScroll();
        idle(10);
    }

    static Class<?> shown(MainActivity main) {
        return main.getFragmentManager().findFragmentById(R.id.container).getClass();
    }

    @Test
    public void drawerAndHomeButtonsSwitchScreensAndLogOutSignsOut() throws Exception {
        // A signed-in Plus account is what lets the activity's Google API client report connected
        // below.
        Plus.setSignedInAccount("mainscreen@test.example", "Tester", "gp-main");
        MainActivity main = signedInMain("mainscreen@test.example");
        assertEquals(HelloFragment.class, shown(main));
        assertTrue(main.getGoogleApiClient().isConnected());

        // the <fragment> tag gives its id to the fragment's root view, the list
        ListView list = (ListView) main.getFragmentManager().findFragmentById(R.id.menu_drawer).getView();
        // The drawer has six rows, each with the text and icon of the Menu default at the same
        // position.
        assertEquals(6, list.getAdapter().getCount());
        for (int i = 0; i < 6; i++) {
            Menu menu = Menu.getMenuDefault().get(i);
            View row = list.getAdapter().getView(i, null, list);
            assertEquals(menu.getMenuText(), ((TextView) row.findViewById(R.id.tv_menu_text)).getText().toString());
            assertEquals(menu.getIconResourceId(),
                    shadowOf(((ImageView) row.findViewById(R.id.img_menu_icon)).getDrawable()).getCreatedFromResId());
        }

        DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.drawer_layout);
        View burger = main.getActionBar().getCustomView().findViewById(R.id.btn_img_menu);
        // The burger toggles the drawer: open, closed, then open again before a row is picked.
        burger.performClick();
        settle(drawer);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        burger.performClick();
        settle(drawer);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        burger.performClick();
        settle(drawer);
        // Row 4 closes the drawer and shows the profile; getChildAt works because the list has
        // already laid out its rows.
        list.performItemClick(list.getChildAt(4), 4, 4);
        settle(drawer);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertEquals(UserProfileFragment.class, shown(main));

        int[] buttons = {R.id.btn_hello_checkin, R.id.btn_hello_search, R.id.btn_hello_become};
        Class<?>[] screens = {CheckInVendorFragment.class, SearchVendorFragment.class, BecomeVendorFragment.class};
        // Each pass returns home through row 0 first, so every home button is tried from the home
        // screen.
        for (int i = 0; i < 3; i++) {
            list.performItemClick(list.getChildAt(0), 0, 0);
            idle(100);
            assertEquals(HelloFragment.class, shown(main));
            main.findViewById(buttons[i]).performClick();
            idle(100);
            assertEquals(screens[i], shown(main));
        }

        // Row 5 logs out: the remembered login and stored user are cleared, the Google client
        // disconnects, LoginActivity starts and main finishes.
        list.performItemClick(list.getChildAt(5), 5, 5);
        assertEquals("", AuthHelper.getInstance(main).getAuthenticationRemember());
        assertNull(AuthHelper.getInstance(main).getAuthenticatedUserDetails()); // the profile screen is signed out
        assertFalse(main.getGoogleApiClient().isConnected());
        waitForStarted(LoginActivity.class);
        assertTrue(main.isFinishing());
    }

    /**
     * When back should go back, its icon must be ic_back; in every case the click must finish the
     * activity exactly when goesBack is true.
     */
    static void clickBack(Activity activity, int backId, boolean goesBack) {
        ImageButton back = (ImageButton) activity.getActionBar().getCustomView().findViewById(backId);
        if (goesBack) {
            assertEquals(R.drawable.ic_back, shadowOf(back.getDrawable()).getCreatedFromResId());
        }
        back.performClick();
        assertEquals(goesBack, activity.isFinishing());
    }

    @Test
    public void screensOpenWithTheirActionBarAndBackGoesBackOnlyInModes1_4_8() throws Exception {
        // as opened: ForgotPassword in mode 1, MapFragmentActivity in none (0)
        clickBack(launch(ForgotPasswordActivity.class, null), R.id.btn_img_menu, true);
        clickBack(launch(MapFragmentActivity.class, null), R.id.btn_actionbarchild_back, false);

        // ForgotPasswordActivity's mode is set by reflection through BaseMenuActivity's declared
        // method, while MapFragmentActivity's setter is called directly.
        Method setMode = BaseMenuActivity.class.getDeclaredMethod("setActionbarMode", int.class);
        setMode.setAccessible(true);
        // Covers 0 and each single-bit mode from 1 to 32; only 1, 4 and 8 make back finish the
        // screen.
        for (int mode : new int[]{0, 1, 2, 4, 8, 16, 32}) {
            boolean goesBack = mode == 1 || mode == 4 || mode == 8;
            // Uses a fresh activity per mode, because the previous one may already be finishing.
            ForgotPasswordActivity activity = launch(ForgotPasswordActivity.class, null);
            setMode.invoke(activity, mode);
            clickBack(activity, R.id.btn_img_menu, goesBack);
            MapFragmentActivity fragmentActivity = launch(MapFragmentActivity.class, null);
            fragmentActivity.setActionbarMode(mode);
            clickBack(fragmentActivity, R.id.btn_actionbarchild_back, goesBack);
        }
    }
}
