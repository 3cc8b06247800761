/*
 * Reports whether the device has an active, connected network, and returns false when the
 * connectivity service is unavailable.
 */
package popups.app.helpers;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class ConnectionUtils {

    public static boolean hasConnection(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // No active network at all, such as airplane mode, gives null here.
        return activeNetwork != null && activeNetwork.isConnected();
    }
}
