package helpers;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * App-wide settings. The links may be replaced by the apps server's JSON; the ints and flags live
 * in the app's private preferences.
 */
public final class AppConfig {

    /**
     * Base URL of the apps server that HttpClient fetches from; by default the stand-in served on
     * this machine.
     */
    public static String serverUrl = "http://127.0.0.1:8080/";
    public static String acLink = "market://search?q=pub:Belriza";
    public static String privacyLink = serverUrl + "privacy_policy.html";
    public static String screenId = "1";
    public static String appName = "Privacy Calculator";
    public static String creator = "Belriza";
    public static boolean showRateDialog = true;
    public static boolean backPressed = false;

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }

    /**
     * An int never saved reads 1, so the rate-dialog cycle starts at its first step.
     */
    public static int loadInt(Context context, String key) {
        return prefs(context).getInt(key, 1);
    }

    public static void saveInt(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }

    public static void setFlag(Context context, String key) {
        prefs(context).edit().putBoolean(key, true).apply();
    }

    public static boolean isFlagSet(Context context, String key) {
        return prefs(context).getBoolean(key, false);
    }
}
