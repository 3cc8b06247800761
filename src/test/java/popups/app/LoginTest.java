/*
 * Logs in with an email the test server never registered and checks that the app shows the
 * server's failure answer as a toast.
 */
package popups.app;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import popups.app.activities.LoginActivity;

@RunWith(RobolectricTestRunner.class)
public class LoginTest extends AppTestSupport {

    @Test
    public void loginOfAnUnknownUserGetsTheServersFailedAnswer() {
        LoginActivity login = launch(LoginActivity.class, null);
        ((EditText) login.findViewById(R.id.txt_signin_email)).setText("nobody@test.example");
        ((EditText) login.findViewById(R.id.txt_signin_password)).setText("secret1");
        login.findViewById(R.id.btn_signin_normal).performClick();
        // The login reply comes back on another thread, so the main looper is pumped until any
        // toast appears, and then its text is checked.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowToast.getTextOfLatestToast() != null;
            }
        });
        assertEquals("Login failed because the e-mail or password is wrong", ShadowToast.getTextOfLatestToast());
    }
}
