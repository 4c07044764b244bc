// Stand-in for the ad SDK's start-up call, made once per process: it only keeps the application context.
package cf;

import android.content.Context;

public final class a_2 {

    private static Context appContext;

    private a_2() {
    }

    public static void a(Context context) {
        appContext = context.getApplicationContext();
    }
}
