// Stand-in for Google Play services Analytics (not available here): keeps the screen name and
// logs each hit instead of sending it; the hits sent so far can be read back.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {
    private final String mTrackingId;
    private String mScreenName;
    private final List<Map<String, String>> mSentHits = new ArrayList<Map<String, String>>();

    Tracker(String trackingId) {
        mTrackingId = trackingId;
    }

    public void setScreenName(String screenName) {
        mScreenName = screenName;
    }

    public void send(Map<String, String> params) {
        Map<String, String> hit = new HashMap<String, String>(params);
        if (mScreenName != null && !hit.containsKey("&cd")) {
            hit.put("&cd", mScreenName);
        }
        hit.put("&tid", mTrackingId);
        mSentHits.add(hit);
        Log.d(GoogleAnalytics.TAG, "hit " + hit);
    }

    public List<Map<String, String>> getSentHits() {
        return Collections.unmodifiableList(mSentHits);
    }
}
