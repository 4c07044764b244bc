/*
 * Application subclass that calls a_2.a with itself when the process starts.
 */
package belriza.privacycalculator.Utility;

import android.app.Application;

import cf.a_2;

public class MyApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();

        a_2.a(this);

    }
}
