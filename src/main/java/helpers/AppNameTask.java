package helpers;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

/**
 * Reports the app's name, with its package, to the apps server; the answer is not used.
 */
public final class AppNameTask extends AsyncTask<String, Void, Void> {

    private final String packageName;

    public AppNameTask(Context context) {
        packageName = context.getPackageName();
    }

    @Override
    protected Void doInBackground(String... names) {
        HttpClient.get("app_name/" + packageName + "?name=" + Uri.encode(names[0]), new HttpClient.ResponseCallback() {
            @Override
            public void onResponse(int statusCode, String body) {
            }
        });
        return null;
    }
}
