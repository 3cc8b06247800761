/*
 * Covers how a user gets signed in under Robolectric: the launcher with a remembered user, the
 * e-mail login form, Facebook and Google+ sign-in, registration and code verification. Users are
 * created on the API server through post, and server().verifyCodeFor reads the mailed code for
 * verification. Each test waits for the activity the flow should start and then checks the
 * AuthHelper store or a fresh login. The Facebook and Google+ accounts are static settings on
 * Session and Plus, which resetAccounts clears before each test so that no account leaks from one
 * test into the next.
 */
package popups.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.Session;
import com.google.android.gms.plus.Plus;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import popups.app.activities.HomeActivity;
import popups.app.activities.LoginActivity;
import popups.app.activities.MainActivity;
import popups.app.activities.PrivacyPolicyActivity;
import popups.app.activities.RegisterActivity;
import popups.app.activities.TermConditionActivity;
import popups.app.activities.VerifyActivity;
import popups.app.helpers.AuthHelper;
import popups.app.helpers.StringMD5;
import popups.app.stubs.ApiServer;

/**
 * Shares post, server(), launch, waitFor and waitForStarted with the other app tests through
 * AppTestSupport.
 */
@RunWith(RobolectricTestRunner.class)
public class SignInTest extends AppTestSupport {

    @Before
    public void resetAccounts() {
        // Clears both signed-in accounts and the active Facebook session, which would otherwise
        // survive from an earlier test and change which screen a sign-in opens.
        Plus.setSignedInAccount(null, null, null);
        Session.setSignedInAccount(null, null, null);
        Session.setActiveSession(null);
    }

    /** Registers a user on the server (verified when asked) and returns its login answer. */
    private static JSONObject user(String email, String password, boolean verified) throws Exception {
        // The server is always given the MD5 of the password, matching what the app sends when it
        // logs in.
        post("register", new JSONObject().put("email", email).put("fullname", "Ann Lee")
                .put("password", StringMD5.MD5(password)));
        // Unverified users are left without the mailed code, so a remembered sign-in for them
        // leads to VerifyActivity rather than MainActivity.
        if (verified) {
            post("verify-code", new JSONObject().put("email", email).put("code", server().verifyCodeFor(email)));
        }
        return post("login", new JSONObject().put("email", email).put("password", StringMD5.MD5(password)));
    }

    private static AuthHelper auth() {
        return AuthHelper.getInstance(RuntimeEnvironment.getApplication());
    }

    /**
     * Polls until any toast has been shown; a stale toast from earlier in the test would satisfy
     * it, so callers reset ShadowToast first where that matters.
     */
    private static void waitForToast() {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowToast.getTextOfLatestToast() != null;
            }
        });
    }

    private static void text(android.app.Activity a, int id, String value) {
        ((EditText) a.findViewById(id)).setText(value);
    }

    /**
     * Returns the raw error, which is null when the field passed its check; callers wrap it in
     * String.valueOf before comparing.
     */
    private static CharSequence error(android.app.Activity a, int id) {
        return ((EditText) a.findViewById(id)).getError();
    }

    /** Starts the launcher with the given user remembered and returns the screen it opens. */
    private static Intent launchRemembered(JSONObject login, String password, Class<? extends android.app.Activity> next)
            throws Exception {
        // Stores the user details from the login answer with the hashed password and the standard
        // auth type, which is what the launcher reads back as a remembered user.
        auth().updateAuthenticatedUser(login.getJSONObject("user_details"), StringMD5.MD5(password), "AUTH_TYPE_STD");
        launch(HomeActivity.class, null);
        // 1.6 seconds of fake time gets past the launcher's delay; StartTest shows that nothing
        // starts at 1 second but something has by 1.6.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        return waitForStarted(next);
    }

    @Test
    public void launcherSignsInARememberedVerifiedUser() throws Exception {
        // A verified, remembered user goes straight to MainActivity, and the stored details are
        // refreshed with is_verified "1".
        launchRemembered(user("signin-remembered@test.example", "secret1", true), "secret1", MainActivity.class);
        assertEquals("1", auth().getAuthenticatedUserDetails().getString("is_verified"));
    }

    @Test
    public void launcherOpensLoginWhenTheServerCannotBeReached() throws Exception {
        JSONObject login = user("signin-offline@test.example", "secret1", true);
        // The port is saved before stopping the server so the restart in finally reuses it,
        // keeping the root URL the app was given valid for later tests.
        int port = server().port();
        server.stop();
        try {
            // With the server down, the remembered sign-in cannot complete and the launcher falls
            // back to LoginActivity.
            launchRemembered(login, "secret1", LoginActivity.class);
        } finally {
            server = ApiServer.start(port);
        }
    }

    @Test
    public void loginChecksTheFieldsThenSignsInWithTheHashedPassword() throws Exception {
        // The user is left unverified, yet the e-mail login below still ends on MainActivity.
        user("signin-login@test.example", "secret1", false);
        LoginActivity login = launch(LoginActivity.class, null);
        // "login@test" has no domain suffix and "short" has 5 characters, so both fields are
        // flagged.
        text(login, R.id.txt_signin_email, "login@test");
        text(login, R.id.txt_signin_password, "short");
        login.findViewById(R.id.btn_signin_normal).performClick();
        assertEquals("Invalid e-mail address", String.valueOf(error(login, R.id.txt_signin_email)));
        assertEquals("Password must be at least 6 characters", String.valueOf(error(login, R.id.txt_signin_password)));
        // No dialog appeared, which shows the field checks stopped the submission before a sign-in
        // started.
        assertNull(ShadowDialog.getLatestDialog());

        text(login, R.id.txt_signin_email, "signin-login@test.example");
        text(login, R.id.txt_signin_password, "secret1");
        login.findViewById(R.id.btn_signin_normal).performClick();
        waitForStarted(MainActivity.class);
        assertEquals("signin-login@test.example", auth().getAuthenticatedUserEmail());
        assertEquals(StringMD5.MD5("secret1"), auth().getAuthenticatedUserHashedPwd());
        assertEquals("", auth().getAuthenticationRemember()); // "Remember me" was not ticked
    }

    @Test
    public void unknownFacebookUserRegistersWithTheFacebookKeyThenIsKnown() throws Exception {
        // This Facebook account has no server user yet, so the first sign-in leads to registration
        // carrying the Facebook key.
        Session.setSignedInAccount("signin-fb@test.example", "Fay Bee", "fb-42");
        LoginActivity login = launch(LoginActivity.class, null);
        login.findViewById(R.id.btn_fb_sign_in).performClick();
        Intent next = waitForStarted(RegisterActivity.class);
        assertEquals("fb-42", next.getStringExtra(RegisterActivity.EXTRA_USER_FB_KEY));

        RegisterActivity register = launch(RegisterActivity.class, next);
        // The register form is prefilled from the Facebook account's email and name; only a
        // password still has to be typed.
        assertEquals("signin-fb@test.example", ((EditText) register.findViewById(R.id.txt_register_email)).getText().toString());
        assertEquals("Fay Bee", ((EditText) register.findViewById(R.id.txt_register_fullname)).getText().toString());
        text(register, R.id.txt_register_password, "secret1");
        register.findViewById(R.id.btn_register).performClick();
        waitForStarted(MainActivity.class);

        // Drops the session left by the first sign-in so the second click starts from no active
        // session and now finds the registered user.
        Session.setActiveSession(null);
        login = launch(LoginActivity.class, null);
        login.findViewById(R.id.btn_fb_sign_in).performClick();
        waitForStarted(MainActivity.class);
        assertEquals("signin-fb@test.example", auth().getAuthenticatedUserEmail());
        assertEquals("AUTH_TYPE_FB", auth().getAuthenticationRemember()); // no password to log in with
    }

    @Test
    public void googlePlusAccountIsLookedUp() throws Exception {
        Plus.setSignedInAccount("signin-gp@test.example", "Gus Pie", "gp-7");
        LoginActivity login = launch(LoginActivity.class, null);
        // Lets work posted while the login screen started run before the Google+ button is
        // clicked.
        shadowOf(Looper.getMainLooper()).idle();
        login.findViewById(R.id.btn_gplus_sign_in).performClick();
        Intent next = waitForStarted(RegisterActivity.class);
        assertEquals("signin-gp@test.example", next.getStringExtra(RegisterActivity.EXTRA_USER_EMAIL_KEY));
        assertEquals("Gus Pie", next.getStringExtra(RegisterActivity.EXTRA_USER_FULLNAME_KEY));
        assertEquals("gp-7", next.getStringExtra(RegisterActivity.EXTRA_USER_GP_KEY));

        // Registering the same e-mail on the server turns the next click into a direct sign-in to
        // MainActivity.
        user("signin-gp@test.example", "secret1", true);
        login.findViewById(R.id.btn_gplus_sign_in).performClick();
        waitForStarted(MainActivity.class);
        assertEquals("signin-gp@test.example", auth().getAuthenticatedUserEmail());
    }

    @Test
    public void googlePlusSignInGoesOnOnceTheAccountIsChosen() throws Exception {
        LoginActivity login = launch(LoginActivity.class, null);
        shadowOf(Looper.getMainLooper()).idle(); // no Google account yet: the client needs a sign-in
        login.findViewById(R.id.btn_gplus_sign_in).performClick();
        // With no Google account set, the click starts an activity for result; its intent is
        // needed to send the result back.
        Intent chooser = shadowOf(login).getNextStartedActivityForResult().intent;
        Plus.setSignedInAccount("signin-gp2@test.example", "Gus Two", "gp-8");
        // The account is set before RESULT_OK is delivered, so the sign-in that resumes finds it
        // and carries its key to registration.
        shadowOf(login).receiveResult(chooser, android.app.Activity.RESULT_OK, null);
        assertEquals("gp-8", waitForStarted(RegisterActivity.class).getStringExtra(RegisterActivity.EXTRA_USER_GP_KEY));
    }

    @Test
    public void registerChecksItsFieldsLinksThePoliciesAndRegisters() throws Exception {
        RegisterActivity register = launch(RegisterActivity.class, null);
        // Full name is left empty, the e-mail has no domain suffix and the password has 5
        // characters, so all three fields get errors and no dialog opens.
        text(register, R.id.txt_register_email, "reg@test");
        text(register, R.id.txt_register_password, "short");
        register.findViewById(R.id.btn_register).performClick();
        assertEquals("FullName is required!", String.valueOf(error(register, R.id.txt_register_fullname)));
        assertEquals("Email is not correct format!", String.valueOf(error(register, R.id.txt_register_email)));
        assertEquals("Password must be at least 6 characters!", String.valueOf(error(register, R.id.txt_register_password)));
        assertNull(ShadowDialog.getLatestDialog());

        TextView terms = (TextView) register.findViewById(R.id.tv_terms_conditions);
        Spanned spanned = (Spanned) terms.getText();
        // The terms text must hold exactly two clickable spans, checked in order: privacy policy
        // first, then terms and conditions.
        ClickableSpan[] links = spanned.getSpans(0, spanned.length(), ClickableSpan.class);
        assertEquals(2, links.length);
        Class<?>[] screens = {PrivacyPolicyActivity.class, TermConditionActivity.class};
        String[] words = {"Privacy Policy", "Terms & Conditions"};
        String[] urls = {server().rootUrl() + "privacy-policy", server().rootUrl() + "terms-conditions"};
        int[] views = {R.id.wv_privacy_policy, R.id.wv_term_condition};
        for (int i = 0; i < 2; i++) {
            // Checks that each span covers the expected words, then clicks it and checks that the
            // opened screen's WebView loaded the matching page under the server root URL.
            assertEquals(words[i], spanned.subSequence(spanned.getSpanStart(links[i]), spanned.getSpanEnd(links[i])).toString());
            links[i].onClick(terms);
            // The unchecked cast is needed because the screens array is typed as Class<?>.
            @SuppressWarnings("unchecked")
            Intent page = waitForStarted((Class<? extends android.app.Activity>) screens[i]);
            WebView web = (WebView) launch((Class<? extends android.app.Activity>) screens[i], page).findViewById(views[i]);
            assertEquals(urls[i], shadowOf(web).getLastLoadedUrl());
        }

        text(register, R.id.txt_register_fullname, "Rita Reg");
        text(register, R.id.txt_register_email, "signin-reg@test.example");
        text(register, R.id.txt_register_password, "secret1");
        register.findViewById(R.id.btn_register).performClick();
        waitForStarted(MainActivity.class);
        // After registering from the form, a login with the same hashed password succeeds on the
        // server.
        assertEquals("SUCCESS", post("login", new JSONObject().put("email", "signin-reg@test.example")
                .put("password", StringMD5.MD5("secret1"))).getString("result"));
    }

    @Test
    public void unverifiedRememberedUserVerifiesWithTheMailedCode() throws Exception {
        // The user is remembered while still unverified, so the launcher opens VerifyActivity and
        // its intent is reused to launch that screen.
        Intent next = launchRemembered(user("signin-verify@test.example", "secret1", false), "secret1", VerifyActivity.class);
        VerifyActivity verify = launch(VerifyActivity.class, next);
        verify.findViewById(R.id.btn_verify_submit).performClick();
        assertEquals("Verify code is required!", String.valueOf(error(verify, R.id.txt_verify_code)));

        // Clears the toast record so waitForToast waits for the resend toast rather than one left
        // from launching.
        ShadowToast.reset();
        verify.findViewById(R.id.btn_verify_resend).performClick();
        waitForToast();
        assertEquals("A new verify code has been sent!", ShadowToast.getTextOfLatestToast());
        // The resend must have left a code on the server for this e-mail; that code is typed in
        // and submitted.
        String code = server().verifyCodeFor("signin-verify@test.example");
        assertNotNull(code);

        text(verify, R.id.txt_verify_code, code);
        verify.findViewById(R.id.btn_verify_submit).performClick();
        waitForStarted(MainActivity.class);
        // Verification is recorded both in the local store and on the server, as a fresh login
        // shows.
        assertEquals("1", auth().getAuthenticatedUserDetails().getString("is_verified"));
        assertEquals("1", post("login", new JSONObject().put("email", "signin-verify@test.example")
                .put("password", StringMD5.MD5("secret1"))).getJSONObject("user_details").getString("is_verified"));
    }
}
