/*
 * Base for the app's tests: before each one it takes the application, starts an HTTP server on a
 * free local port, points AppConfig.serverUrl at it and resets static app state. Helpers start
 * activities, pop started intents, drive the paused main looper, poll for background work, grant
 * storage permissions and store a password straight into preferences. The server answers the apps
 * path with appsJson and counts those requests; every other path gets an empty 404.
 */
package belriza.privacycalculator;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import belriza.privacycalculator.Utility.AppState;
import belriza.privacycalculator.Utility.PrefsStore;

import com.sun.net.httpserver.HttpServer;

import helpers.AppConfig;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Runs each test in a fresh app with an apps server of its own on 127.0.0.1; AsyncTasks run in
 * order, as the default serial executor runs them, but on the calling thread.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected Application app;
    protected HttpServer server;
    /** What the apps server answers to screen_7/<screenId>. */
    protected volatile String appsJson = "{\"data\":[]}";
    /**
     * Incremented on the server's own thread while the test thread reads it, hence atomic.
     */
    protected final AtomicInteger appsRequests = new AtomicInteger();

    @Before
    public void startApp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Port 0 lets the system pick a free port, which is read back below to build serverUrl.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            boolean apps = exchange.getRequestURI().getPath().equals("/screen_7/" + AppConfig.screenId);
            if (apps) {
                appsRequests.incrementAndGet();
            }
            byte[] body = (apps ? appsJson : "").getBytes(StandardCharsets.UTF_8);
            // A length of -1 sends no body; it is used whenever the body is empty, as for every
            // 404.
            exchange.sendResponseHeaders(apps ? 200 : 404, body.length == 0 ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        AppConfig.serverUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        // These fields are static, so values left by an earlier test are set back here before each
        // test.
        AppConfig.showRateDialog = true;
        AppState.listChanged = false;
        AppState.editExisting = false;
        AppState.mediaType = 1;
        // With this executor, execute() returns only after doInBackground has finished, including
        // any blocking server call made inside it.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    protected <T extends Activity> T start(Class<T> activity) {
        // setup() takes the activity through create, start and resume, and makes it visible.
        return Robolectric.buildActivity(activity).setup().get();
    }

    protected <T extends Activity> T start(Class<T> activity, Intent intent) {
        return Robolectric.buildActivity(activity, intent).setup().get();
    }

    /** The next activity that the app started, or null; the test fails unless it is of the given class. */
    protected Intent nextStarted(Class<? extends Activity> expected) {
        // Each call removes the intent it returns, so repeated calls walk through the started
        // activities in order.
        Intent intent = shadowOf(app).getNextStartedActivity();
        org.junit.Assert.assertNotNull("nothing was started", intent);
        org.junit.Assert.assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    protected void idle() {
        // Runs only what is already due on the paused main looper; posts with a delay wait for
        // idleFor.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected void idleFor(long millis) {
        // Moves the looper's clock forward, so posts delayed by up to that many milliseconds also
        // run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Idles the main looper until the condition holds, for work on the app's own threads. */
    protected void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 100 rounds of 50 ms, about 5 seconds in all; each sleep gives other threads
        // time, and each idle runs what they posted back.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            idle();
        }
        org.junit.Assert.assertTrue("timed out", condition.getAsBoolean());
    }

    protected void grantStorage() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Where the app keeps what it hides. */
    protected File vault() {
        return new File(Environment.getExternalStorageDirectory(), "Android/data/" + app.getPackageName() + "/.files");
    }

    protected void storePassword(String password, String question, String answer) {
        PrefsStore prefs = new PrefsStore(app);
        // Writes the same keys that the password screens store, so the next activity started finds
        // a password already set; commit writes before it returns.
        prefs.editor.putString("setpass", "true");
        prefs.editor.putString("mpass", password);
        prefs.editor.putString("question", question);
        prefs.editor.putString("answer", answer);
        prefs.editor.putString("DSHOW", "true");
        prefs.editor.commit();
    }
}
