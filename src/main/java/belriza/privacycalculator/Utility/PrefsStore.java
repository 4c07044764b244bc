/*
 * Wraps the private "MyCal" SharedPreferences file. The constructor opens it and creates one
 * editor, exposed as a public field, and getSecuritySettings reads five string keys into a map.
 * Missing question, answer or mpass come back null, while setpass and DSHOW default to the string
 * "false", not a boolean.
 */
package belriza.privacycalculator.Utility;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;

public final class PrefsStore {

    Context context;
    SharedPreferences prefs;
    public SharedPreferences.Editor editor;
    int mode = Context.MODE_PRIVATE;


    public PrefsStore(Context context) {
        this.context = context;
        prefs = this.context.getSharedPreferences("MyCal", mode);
        editor = prefs.edit();
    }

    public final HashMap<String, String> getSecuritySettings() {
        // create and return hashmap of key value pairs
        HashMap<String, String> preferences = new HashMap<String, String>();
        preferences.put("question", prefs.getString("question", null));
        preferences.put("answer", prefs.getString("answer", null));
        preferences.put("mpass", prefs.getString("mpass", null));
        preferences.put("setpass", prefs.getString("setpass", "false"));
        preferences.put("DSHOW", prefs.getString("DSHOW", "false"));
        return preferences;
    }
}
