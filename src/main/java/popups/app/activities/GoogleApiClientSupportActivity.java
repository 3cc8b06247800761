package popups.app.activities;

import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.Plus;

/**
 * Base of the screens that use the Google+ sign-in: it owns the GoogleApiClient, connects it while
 * the activity is started and keeps the last connection result for the sign-in resolution.
 */
public class GoogleApiClientSupportActivity extends BaseMenuActivity implements
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    private static final String TAG = "GoogleApiClient";
    private GoogleApiClient mGoogleApiClient;
    // set while a sign-in resolution intent is running, so that no other one is started
    private boolean mIntentInProgress;
    private ConnectionResult mConnectionResult;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(Plus.API)
                .addScope(Plus.SCOPE_PLUS_LOGIN)
                .build();
    }

    @Override
    protected void onStart() {
        super.onStart();
        mGoogleApiClient.connect();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mGoogleApiClient.isConnected()) {
            mGoogleApiClient.disconnect();
        }
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        Log.d(TAG, "Google+ connected");
    }

    @Override
    public void onConnectionSuspended(int cause) {
        Log.d(TAG, "Google+ connection suspended: " + cause);
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        if (!mIntentInProgress) {
            mConnectionResult = result;
        }
    }

    /**
     * Signs the user out of Google+ when the client holds a signed-in account.
     */
    protected void googlePlusSignOut() {
        if (mGoogleApiClient.isConnected()) {
            Plus.AccountApi.clearDefaultAccount(mGoogleApiClient);
            mGoogleApiClient.disconnect();
        }
    }

    public GoogleApiClient getGoogleApiClient() {
        return mGoogleApiClient;
    }

    public boolean getIntentInProgress() {
        return mIntentInProgress;
    }

    public void setIntentInProgress(boolean intentInProgress) {
        mIntentInProgress = intentInProgress;
    }

    public ConnectionResult getConnectionResult() {
        return mConnectionResult;
    }

    public void setConnectionResult(ConnectionResult connectionResult) {
        mConnectionResult = connectionResult;
    }
}
