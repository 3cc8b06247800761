/*
 * Stores and reads single string values in the app's default SharedPreferences. apply() makes a
 * save visible at once to later reads, while the disk write runs in the background.
 */
package popups.app.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class PrefUtils {

    public static void saveToPrefs(Context context, String key, String value) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, value);
        editor.apply();
    }

    public static String getFromPrefs(Context context, String key, String defaultValue) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        try {
            return prefs.getString(key, defaultValue);
        } catch (ClassCastException e) {
            e.printStackTrace();
            return defaultValue;
        }
    }
}
