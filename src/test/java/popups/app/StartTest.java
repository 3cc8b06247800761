/*
 * Checks the launcher screen in both of its start paths: with no remembered user it opens
 * LoginActivity only after a delay of between 1 and 1.6 seconds, and with no network it shows an
 * alert and stays put. Time is driven with the main looper's idleFor, so no real waiting happens.
 */
package popups.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import popups.app.activities.HomeActivity;
import popups.app.activities.LoginActivity;
import popups.app.app.AppController;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppTestSupport {

    @Test
    public void launcherWithNoRememberedUserReachesLoginAfterItsDelay() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertTrue(RuntimeEnvironment.getApplication() instanceof AppController);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        // At 1 second nothing has been started yet, which places the launcher's delay between 1
        // and 1.6 seconds.
        assertNull(shadowOf(home).peekNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        Intent next = waitForStarted(LoginActivity.class);
        assertTrue(home.isFinishing());

        LoginActivity login = launch(LoginActivity.class, next);
        // Checks that each login control, including remember-me and both social buttons, is
        // present in the opened screen.
        for (int id : new int[]{R.id.txt_signin_email, R.id.txt_signin_password, R.id.txt_signin_register,
                R.id.btn_signin_normal, R.id.chk_signin_rememberme, R.id.btn_gplus_sign_in, R.id.btn_fb_sign_in}) {
            assertNotNull(login.findViewById(id));
        }
    }

    @Test
    public void launcherWithNoConnectionShowsTheSettingsAlert() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the device look offline before the launcher is built.
        shadowOf(cm).setActiveNetworkInfo(null);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
        // Even after 2 seconds, beyond the usual delay, no screen is started and the launcher is
        // not finishing, so the alert blocks the start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertNull(shadowOf(home).getNextStartedActivity());
        assertEquals(false, home.isFinishing());
    }
}
