// Stand-in for the Facebook SDK 3 (not available here): ties an activity's status callback to
// the active Session from onCreate to onDestroy. A state change that happens while the activity
// is paused is held and delivered on onResume.
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public class UiLifecycleHelper {
    private static final String TAG = "UiLifecycleHelper";
    private static final String SAVED_STATE_KEY = "com.facebook.UiLifecycleHelper.sessionState";

    private final Activity mActivity;
    private final Session.StatusCallback mCallback;
    private boolean mResumed;
    private Session mHeldSession;
    private SessionState mHeldState;
    private Exception mHeldException;

    public UiLifecycleHelper(Activity activity, Session.StatusCallback callback) {
        mActivity = activity;
        mCallback = callback;
    }

    public void onCreate(Bundle savedInstanceState) {
        Session active = Session.getActiveSession();
        // a session of another application object (left by an earlier test) is replaced too
        if (active == null
                || active.getContext().getApplicationContext() != mActivity.getApplicationContext()) {
            Session.setActiveSession(new Session(mActivity));
        }
        Session.register(this);
    }

    public void onResume() {
        mResumed = true;
        if (mHeldState != null) {
            Session session = mHeldSession;
            SessionState state = mHeldState;
            Exception exception = mHeldException;
            mHeldSession = null;
            mHeldState = null;
            mHeldException = null;
            deliver(session, state, exception);
        }
    }

    public void onPause() {
        mResumed = false;
    }

    public void onDestroy() {
        Session.unregister(this);
        mResumed = false;
        mHeldSession = null;
        mHeldState = null;
        mHeldException = null;
    }

    /**
     * This stand-in logs in without a login activity, so no result is meant for the session.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "activity result " + requestCode + "/" + resultCode + " is not a Facebook login result");
    }

    public void onSaveInstanceState(Bundle outState) {
        Session session = Session.getActiveSession();
        if (session != null) {
            outState.putString(SAVED_STATE_KEY, session.getState().name());
        }
    }

    boolean belongsTo(Context applicationContext) {
        return mActivity.getApplicationContext() == applicationContext
                && !mActivity.isFinishing() && !mActivity.isDestroyed();
    }

    void onSessionStateChanged(Session session, SessionState state, Exception exception) {
        if (mResumed) {
            deliver(session, state, exception);
        } else {
            mHeldSession = session;
            mHeldState = state;
            mHeldException = exception;
        }
    }

    private void deliver(Session session, SessionState state, Exception exception) {
        if (mCallback != null) {
            mCallback.call(session, state, exception);
        }
    }
}
