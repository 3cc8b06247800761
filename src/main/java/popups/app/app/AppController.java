/*
 * Application subclass that keeps itself in a static field from onCreate, so other code reaches it
 * through getInstance. It lazily creates one Volley RequestQueue, and one analytics Tracker for
 * each TrackerName. Every queued request gets the class TAG, and initAppTracker sends a screen
 * view on the chosen tracker.
 */
package popups.app.app;

import android.app.Application;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;

public class AppController extends Application {

    public static final String TAG = AppController.class.getSimpleName();

    // Placeholder analytics property id
    private static final String PROPERTY_ID = "UA-00000000-0";

    /**
     * Null until the application's onCreate has run.
     */
    private static AppController mInstance;

    private RequestQueue mRequestQueue;
    private HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();

    public enum TrackerName {
        APP_TRACKER
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
    }

    public static synchronized AppController getInstance() {
        return mInstance;
    }

    public RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            // Created on first use with the application context, so the queue does not hold on to
            // any activity.
            mRequestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return mRequestQueue;
    }

    public <T> void addToRequestQueue(Request<T> req) {
        // All requests share this tag, which lets them be cancelled as a group through the queue.
        req.setTag(TAG);
        getRequestQueue().add(req);
    }

    /**
     * Synchronized so that two threads asking for the same name at once do not create two
     * trackers.
     */
    private synchronized Tracker getTracker(TrackerName trackerId) {
        Tracker tracker = mTrackers.get(trackerId);
        if (tracker == null) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            tracker = analytics.newTracker(PROPERTY_ID);
            mTrackers.put(trackerId, tracker);
        }
        return tracker;
    }

    public void initAppTracker(String screenName, TrackerName trackerName) {
        Tracker tracker = getTracker(trackerName);
        tracker.setScreenName(screenName);
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }
}
