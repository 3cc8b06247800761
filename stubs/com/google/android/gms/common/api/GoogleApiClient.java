// Stand-in for Google Play services (not available here): a client that connects asynchronously,
// like the real one, by posting the outcome to the main Looper. It connects when every added API
// accepts it (Plus needs the account given to Plus.setSignedInAccount) and otherwise reports
// onConnectionFailed with that API's error.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Connects without Google Play services: connect posts one check to the main Looper that asks each
 * added Api in order, stopping at the first error, then calls every connection callback or every
 * failure listener. Nothing here ever calls onConnectionSuspended, unlike Google Play services,
 * which calls it when its service connection drops.
 */
public class GoogleApiClient {

    public interface ConnectionCallbacks {
        int CAUSE_SERVICE_DISCONNECTED = 1;
        int CAUSE_NETWORK_LOST = 2;

        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    private final Context mContext;
    private final List<Api> mApis;
    private final List<Scope> mScopes;
    private final List<ConnectionCallbacks> mConnectionCallbacks;
    private final List<OnConnectionFailedListener> mFailedListeners;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private boolean mConnected;
    private Runnable mPendingConnect;

    private GoogleApiClient(Builder builder) {
        mContext = builder.mContext;
        mApis = new ArrayList<Api>(builder.mApis);
        mScopes = new ArrayList<Scope>(builder.mScopes);
        mConnectionCallbacks = new ArrayList<ConnectionCallbacks>(builder.mConnectionCallbacks);
        mFailedListeners = new ArrayList<OnConnectionFailedListener>(builder.mFailedListeners);
    }

    public Context getContext() {
        return mContext;
    }

    public void connect() {
        if (mConnected || mPendingConnect != null) {
            return;
        }
        mPendingConnect = new Runnable() {
            @Override
            public void run() {
                mPendingConnect = null;
                int errorCode = ConnectionResult.SUCCESS;
                for (Api api : mApis) {
                    errorCode = api.onClientConnect(GoogleApiClient.this);
                    if (errorCode != ConnectionResult.SUCCESS) {
                        break;
                    }
                }
                if (errorCode == ConnectionResult.SUCCESS) {
                    mConnected = true;
                    for (ConnectionCallbacks callbacks
                            : new ArrayList<ConnectionCallbacks>(mConnectionCallbacks)) {
                        callbacks.onConnected(null);
                    }
                } else {
                    ConnectionResult result = new ConnectionResult(errorCode);
                    for (OnConnectionFailedListener listener
                            : new ArrayList<OnConnectionFailedListener>(mFailedListeners)) {
                        listener.onConnectionFailed(result);
                    }
                }
            }
        };
        mHandler.post(mPendingConnect);
    }

    public void disconnect() {
        if (mPendingConnect != null) {
            mHandler.removeCallbacks(mPendingConnect);
            mPendingConnect = null;
        }
        mConnected = false;
    }

    public boolean isConnected() {
        return mConnected;
    }

    public boolean isConnecting() {
        return mPendingConnect != null;
    }

    public static final class Builder {
        private final Context mContext;
        private final List<Api> mApis = new ArrayList<Api>();
        private final List<Scope> mScopes = new ArrayList<Scope>();
        private final List<ConnectionCallbacks> mConnectionCallbacks = new ArrayList<ConnectionCallbacks>();
        private final List<OnConnectionFailedListener> mFailedListeners =
                new ArrayList<OnConnectionFailedListener>();

        public Builder(Context context) {
            mContext = context;
        }

        public Builder addApi(Api api) {
            mApis.add(api);
            return this;
        }

        /**
         * The scope is stored, but no connection step reads it, unlike Google Play services, where
         * requested scopes take part in the sign-in.
         */
        public Builder addScope(Scope scope) {
            mScopes.add(scope);
            return this;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
            mConnectionCallbacks.add(callbacks);
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            mFailedListeners.add(listener);
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(this);
        }
    }
}
