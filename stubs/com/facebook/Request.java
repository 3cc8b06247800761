// Stand-in for the Facebook SDK 3 (not available here): the "me" Graph API request, answered from
// the account the session was opened with (there is no Facebook server).
package com.facebook;

import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphUser;

public class Request {

    public interface GraphUserCallback {
        void onCompleted(GraphUser user, Response response);
    }

    private final Session mSession;
    private final GraphUserCallback mCallback;

    private Request(Session session, GraphUserCallback callback) {
        mSession = session;
        mCallback = callback;
    }

    public static Request newMeRequest(Session session, GraphUserCallback callback) {
        return new Request(session, callback);
    }

    /**
     * Answers on the main Looper: the session's user, or an error when the session is not open.
     */
    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                GraphUser user = mSession != null ? mSession.getUser() : null;
                Response response = user != null ? new Response(null)
                        : new Response(new FacebookRequestError("An open session is required"));
                if (mCallback != null) {
                    mCallback.onCompleted(user, response);
                }
            }
        });
    }
}
