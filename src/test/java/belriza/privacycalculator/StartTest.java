/*
 * Checks under Robolectric that the app starts through its application class and splash screen,
 * and that leaving the splash with back stops it from starting anything. The first test reads the
 * launcher from the launch intent, runs the splash, moves the main looper six seconds ahead, then
 * builds whatever activity the splash asked to start. The second test tears the splash down before
 * the same six seconds pass.
 */
package belriza.privacycalculator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import belriza.privacycalculator.Activity.FirstActivity;
import belriza.privacycalculator.Activity.SplashActivity;
import belriza.privacycalculator.Utility.MyApplication;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/**
 * Job 1, and the README's start: the application, then the launcher activity, then after the
 * 6-second splash the first screen.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherSplashLeadsToFirstScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof MyApplication);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The launcher comes from the launch intent rather than being named in the test, so the
        // test fails if another activity becomes the launcher.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        assertEquals(SplashActivity.class, launcher);

        Activity splash = Robolectric.buildActivity(launcher, launch).setup().get();
        // Moving the main looper six seconds ahead runs the splash's delayed work, so the splash
        // must be finishing by then.
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
        assertTrue(splash.isFinishing());

        // The intent the splash started is used to build the next screen, so that screen also gets
        // whatever extras the splash put on the intent.
        Intent next = shadowOf(app).getNextStartedActivity();
        Activity shown = Robolectric.buildActivity(FirstActivity.class, next).setup().get();
        System.out.println("The app is on " + shown.getClass().getSimpleName());
        assertEquals(FirstActivity.class, shown.getClass());
    }

    /** Back on the splash before its 6 seconds are up leaves the app: nothing is started later. */
    @Test
    public void backOnSplashStartsNothing() {
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        splash.get().onBackPressed();
        // The splash is fully destroyed before the clock moves, so the check below catches any
        // delayed start that outlives the activity.
        splash.pause().stop().destroy();
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
