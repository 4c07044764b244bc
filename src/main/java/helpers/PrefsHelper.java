package helpers;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Strings kept in the app's private preferences, such as the cached apps list.
 */
public final class PrefsHelper {

    private static SharedPreferences prefs;

    /**
     * Binds the static accessors to the preferences of the given context's app.
     */
    public static PrefsHelper getInstance(Context context) {
        prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        return new PrefsHelper();
    }

    /**
     * Returns the stored string, or "" when there is none.
     */
    public static String get(String key) {
        return prefs.getString(key, "");
    }

    public static void put(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }
}
