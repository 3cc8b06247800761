// Stand-in for Google Play services Analytics (not available here): hands out trackers and logs
// the activity start/stop reports instead of sending them anywhere.
package com.google.android.gms.analytics;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class GoogleAnalytics {
    static final String TAG = "GoogleAnalytics";
    private static GoogleAnalytics sInstance;

    private int mStartedActivities;

    private GoogleAnalytics() {
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new GoogleAnalytics();
        }
        return sInstance;
    }

    /**
     * Unlike the real library, which reports the start for auto activity tracking, this stub only
     * counts and logs it.
     */
    public void reportActivityStart(Activity activity) {
        mStartedActivities++;
        Log.d(TAG, "activity start: " + activity.getClass().getSimpleName()
                + " (" + mStartedActivities + " started)");
    }

    public void reportActivityStop(Activity activity) {
        if (mStartedActivities > 0) {
            mStartedActivities--;
        }
        Log.d(TAG, "activity stop: " + activity.getClass().getSimpleName()
                + " (" + mStartedActivities + " started)");
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker(trackingId);
    }
}
