package popups.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Looper;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

import org.json.JSONObject;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import popups.app.stubs.ApiServer;

/**
 * Shared by the tests: one API stand-in server on a free port for the whole run, with
 * AppConstants.SERVICE_ROOT_URL pointed at it, and helpers to wait for its answers.
 */
public abstract class AppTestSupport {
    protected static ApiServer server;

    protected static ApiServer server() {
        if (server == null) {
            try {
                server = ApiServer.start(0);
            } catch (java.io.IOException e) {
                throw new RuntimeException(e);
            }
            System.setProperty("popups.service.root", server.rootUrl());
        }
        return server;
    }

    protected AppTestSupport() {
        server();
    }

    /** Runs the main looper until the condition holds (network answers come from other threads). */
    protected static void waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 15000;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("timed out");
                }
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
        } catch (AssertionError e) {
            throw e;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Waits for the next activity the app starts and returns its intent. */
    protected static Intent waitForStarted(final Class<? extends Activity> activityClass) {
        final Intent[] started = new Intent[1];
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                if (next != null && next.getComponent() != null
                        && next.getComponent().getClassName().equals(activityClass.getName())) {
                    started[0] = next;
                }
                return started[0] != null;
            }
        });
        return started[0];
    }

    protected static <T extends Activity> T launch(Class<T> activityClass, Intent intent) {
        return Robolectric.buildActivity(activityClass, intent).setup().get();
    }

    /** Posts a JSON request straight to the server, to set up or check its data. */
    protected static JSONObject post(String endpoint, JSONObject body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server().rootUrl() + endpoint).openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes("UTF-8"));
        }
        return new JSONObject(new String(c.getInputStream().readAllBytes(), "UTF-8"));
    }

    /**
     * Geocoder giving every lookup, by name or by position, the places set (Robolectric's keeps its
     * list per instance, and has no blocking name lookup); use with @Config(shadows = Places.class).
     */
    @Implements(Geocoder.class)
    public static class Places {
        static List<Address> known = new ArrayList<Address>();

        @Implementation
        protected List<Address> getFromLocation(double lat, double lng, int max) {
            return new ArrayList<Address>(known);
        }

        @Implementation
        protected List<Address> getFromLocationName(String name, int max) {
            return known == null ? null : new ArrayList<Address>(known);
        }

        static void set(String line, String zip, double lat, double lng) {
            Address a = new Address(Locale.US);
            a.setAddressLine(0, line);
            a.setPostalCode(zip);
            a.setLatitude(lat);
            a.setLongitude(lng);
            known = new ArrayList<Address>();
            known.add(a);
        }
    }
}
