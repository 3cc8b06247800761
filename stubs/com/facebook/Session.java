// Stand-in for the Facebook SDK 3 (not available here). There is no Facebook app or server: the
// Facebook account of this device is the one given to setSignedInAccount (by a test or the
// start-up code). Opening a session (the LoginButton does it) succeeds with that account, or fails
// when none is held. State changes reach, through the main Looper, the callbacks registered by
// living UiLifecycleHelpers.
package com.facebook;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphUser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class Session {

    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }

    private static Session sActiveSession;
    private static GraphUser sDeviceAccount;
    // callbacks of the UiLifecycleHelpers whose activities live; they hear the active session
    private static final List<UiLifecycleHelper> sHelpers = new ArrayList<UiLifecycleHelper>();
    private static final Handler sHandler = new Handler(Looper.getMainLooper());

    private final Context mContext;
    private SessionState mState = SessionState.CREATED;
    private GraphUser mUser;
    private List<String> mPermissions = Collections.emptyList();

    public Session(Context context) {
        // keep the application, not an activity that may go away before the session
        Context application = context.getApplicationContext();
        mContext = application != null ? application : context;
    }

    /**
     * Sets the Facebook account signed in on this device (null email: none). Sessions opened
     * afterwards get it.
     */
    public static synchronized void setSignedInAccount(String email, String name, String id) {
        sDeviceAccount = email == null ? null : new GraphUser(id, name, email);
    }

    public static synchronized Session getActiveSession() {
        return sActiveSession;
    }

    public static synchronized void setActiveSession(Session session) {
        sActiveSession = session;
    }

    public Context getContext() {
        return mContext;
    }

    public SessionState getState() {
        return mState;
    }

    public boolean isOpened() {
        return mState.isOpened();
    }

    public boolean isClosed() {
        return mState.isClosed();
    }

    /**
     * Logs in for reading with the given permissions: the session opens with the device's account
     * (OPENED), or fails (CLOSED_LOGIN_FAILED) when the device has none. Reported through the main
     * Looper. Used by the LoginButton.
     */
    public void openForRead(String... permissions) {
        if (mState.isOpened()) {
            return;
        }
        mPermissions = Collections.unmodifiableList(new ArrayList<String>(Arrays.asList(permissions)));
        mState = SessionState.OPENING;
        sHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mState != SessionState.OPENING) {
                    return;
                }
                GraphUser account;
                synchronized (Session.class) {
                    account = sDeviceAccount;
                }
                if (account != null) {
                    mUser = account;
                    changeState(SessionState.OPENED, null);
                } else {
                    changeState(SessionState.CLOSED_LOGIN_FAILED,
                            new Exception("No Facebook account is signed in on this device"));
                }
            }
        });
    }

    public void close() {
        if (mState == SessionState.CLOSED || mState == SessionState.CLOSED_LOGIN_FAILED) {
            return;
        }
        mUser = null;
        changeState(SessionState.CLOSED, null);
    }

    public void closeAndClearTokenInformation() {
        mPermissions = Collections.emptyList();
        close();
    }

    /**
     * The user this session is logged in as, or null when it is not open.
     */
    GraphUser getUser() {
        return isOpened() ? mUser : null;
    }

    private void changeState(SessionState state, Exception exception) {
        mState = state;
        List<UiLifecycleHelper> helpers;
        synchronized (Session.class) {
            if (sActiveSession != this) {
                return;
            }
            helpers = new ArrayList<UiLifecycleHelper>(sHelpers);
        }
        for (UiLifecycleHelper helper : helpers) {
            // only activities of this session's application hear it (a test run makes a new
            // application per test while activities of earlier tests may still be registered)
            if (helper.belongsTo(mContext.getApplicationContext())) {
                helper.onSessionStateChanged(this, state, exception);
            }
        }
    }

    static synchronized void register(UiLifecycleHelper helper) {
        if (!sHelpers.contains(helper)) {
            sHelpers.add(helper);
        }
    }

    static synchronized void unregister(UiLifecycleHelper helper) {
        sHelpers.remove(helper);
    }

    @Override
    public String toString() {
        return "Session{state=" + mState + ", permissions=" + mPermissions + "}";
    }
}
