// Stand-in for the Facebook SDK 3 (not available here): a button that logs in to Facebook with
// the device's account (see Session.setSignedInAccount), or logs out when the active session is
// open. The outcome reaches the callbacks of the living UiLifecycleHelpers.
package com.facebook.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import com.facebook.Session;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LoginButton extends Button {
    private static final String LOG_IN_TEXT = "Log in with Facebook";
    private static final String LOG_OUT_TEXT = "Log out";

    private final List<String> mReadPermissions = new ArrayList<String>();

    public LoginButton(Context context) {
        this(context, null);
    }

    public LoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (getText() == null || getText().length() == 0) {
            setText(LOG_IN_TEXT);
        }
    }

    public void setReadPermissions(String... permissions) {
        mReadPermissions.clear();
        mReadPermissions.addAll(Arrays.asList(permissions));
    }

    @Override
    public boolean performClick() {
        Session session = Session.getActiveSession();
        if (session != null && session.isOpened()) {
            session.closeAndClearTokenInformation();
            setText(LOG_IN_TEXT);
        } else {
            if (session == null || session.isClosed()) {
                session = new Session(getContext());
                Session.setActiveSession(session);
            }
            session.openForRead(mReadPermissions.toArray(new String[mReadPermissions.size()]));
            // the session reports its outcome through the main Looper; look at it afterwards
            post(new Runnable() {
                @Override
                public void run() {
                    updateText();
                }
            });
        }
        return super.performClick();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        updateText();
    }

    private void updateText() {
        Session session = Session.getActiveSession();
        setText(session != null && session.isOpened() ? LOG_OUT_TEXT : LOG_IN_TEXT);
    }
}
