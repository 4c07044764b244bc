package belriza.privacycalculator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import belriza.privacycalculator.Activity.BackActivity;
import belriza.privacycalculator.Activity.FirstActivity;
import belriza.privacycalculator.Activity.MainActivity;
import belriza.privacycalculator.Activity.WebActivity;

import helpers.AppConfig;
import helpers.PrefsHelper;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

/** The first screen (jobs 2–5): Start and Back, the more-apps grid and its cache, the menu, the rate dialog. */
public class FirstScreenTest extends AppTest {

    private static final long HOUR = 60 * 60 * 1000L;
    private final SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
    private String acLink;
    private String privacyLink;

    @Before
    public void keepLinks() {
        acLink = AppConfig.acLink;
        privacyLink = AppConfig.privacyLink;
    }

    @After
    public void restoreLinks() {
        AppConfig.acLink = acLink;
        AppConfig.privacyLink = privacyLink;
    }

    /** An apps JSON with one entry per name, linked to https://apps.example/<name>. */
    private static String apps(String... names) {
        StringBuilder json = new StringBuilder("{\"data\":[");
        for (String name : names) {
            json.append(json.charAt(json.length() - 1) == '[' ? "" : ",").append("{\"application_name\":\"").append(name)
                    .append("\",\"application_link\":\"https://apps.example/").append(name).append("\",\"icon\":\"").append(name).append(".png\"}");
        }
        return json.append("]}").toString();
    }

    /** Stores the apps cache as if fetched the given time ago. */
    private void cache(String json, long ageMillis) {
        PrefsHelper.getInstance(app);
        PrefsHelper.put("splash1_json", json);
        PrefsHelper.put("time_of_get_app_splash", format.format(new Date(System.currentTimeMillis() - ageMillis)));
    }

    private static RecyclerView grid(Activity activity) {
        return (RecyclerView) activity.findViewById(R.id.grid_More_Apps);
    }

    private static int count(RecyclerView grid) {
        return grid.getAdapter() == null ? 0 : grid.getAdapter().getItemCount();
    }

    /** The row's view, after laying the grid out. */
    private static View row(RecyclerView grid, int position) {
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 1920);
        return grid.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String title(RecyclerView grid, int position) {
        return ((TextView) row(grid, position).findViewById(R.id.tv_title)).getText().toString();
    }

    /** The link of the next ACTION_VIEW the app started. */
    private String nextViewed() {
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertNotNull("nothing was started", intent);
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        return intent.getDataString();
    }

    private SharedPreferences appPrefs() {
        return app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE);
    }

    /** Job 2: Start opens MainActivity after its jump; Back opens BackActivity; No finishes it, Yes closes the app. */
    @Test
    public void startAndBack() {
        cache(apps("A"), 0);
        ActivityController<FirstActivity> controller = Robolectric.buildActivity(FirstActivity.class).setup();
        FirstActivity first = controller.get();
        assertEquals("A", title(grid(first), 0));
        first.findViewById(R.id.iv_start).performClick();
        assertNull("Start waits for the jump", shadowOf(app).getNextStartedActivity());
        idleFor(1000);
        nextStarted(MainActivity.class);

        first.onBackPressed();
        Intent back = nextStarted(BackActivity.class);
        assertFalse(first.isFinishing());
        BackActivity no = start(BackActivity.class, back);
        no.findViewById(R.id.btnNo).performClick();
        assertTrue(no.isFinishing());
        BackActivity yes = start(BackActivity.class, back);
        yes.findViewById(R.id.btnYes).performClick();
        assertTrue(yes.isFinishing());
        controller.pause().stop().destroy();
    }

    /** Job 3: the server's apps fill the grid by name; a tap opens the app's link; the cache is stored with the time. */
    @Test
    public void moreAppsGrid() throws Exception {
        appsJson = apps("Alpha", "Beta", "Gamma");
        RecyclerView grid = grid(start(FirstActivity.class));
        waitFor(() -> count(grid) == 3);
        assertEquals("Alpha", title(grid, 0));
        assertEquals("Gamma", title(grid, 2));
        row(grid, 1).performClick();
        assertEquals("https://apps.example/Beta", nextViewed());

        assertEquals(appsJson, PrefsHelper.get("splash1_json"));
        long age = System.currentTimeMillis() - format.parse(PrefsHelper.get("time_of_get_app_splash")).getTime();
        assertTrue(age >= 0 && age < 60000);
    }

    /** Job 4: Rate, Privacy policy (WebActivity loads the JSON's privacy_link) and More (the JSON's ac_link); offline, toasts. */
    @Test
    public void firstScreenMenu() {
        cache("{\"ac_link\":\"https://apps.example/ac\",\"privacy_link\":\"https://apps.example/privacy\"," + apps("A").substring(1), 0);
        FirstActivity first = start(FirstActivity.class);
        first.findViewById(R.id.iv_moreapps).performClick();
        Menu menu = ShadowPopupMenu.getLatestPopupMenu().getMenu();

        menu.performIdentifierAction(R.id.rate, 0);
        assertEquals("market://details?id=belriza.privacycalculator", nextViewed());

        menu.performIdentifierAction(R.id.privacy_policy, 0);
        WebActivity web = start(WebActivity.class, nextStarted(WebActivity.class));
        assertEquals("https://apps.example/privacy", AppConfig.privacyLink);
        assertEquals(AppConfig.privacyLink, shadowOf((WebView) web.findViewById(R.id.wvPrivacyPolicy)).getLastLoadedUrl());

        menu.performIdentifierAction(R.id.more, 0);
        assertEquals("https://apps.example/ac", nextViewed());

        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        menu.performIdentifierAction(R.id.privacy_policy, 0);
        assertEquals("No Internet Connection..", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        menu.performIdentifierAction(R.id.more, 0);
        assertEquals("No Internet Connection..", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /** Job 4, Share: with storage granted, a chooser of ACTION_SEND image/* streaming the banner inserted into MediaStore. */
    @Test
    public void shareChooser() {
        cache(apps("A"), 0);
        grantStorage();
        FirstActivity first = start(FirstActivity.class);
        // Robolectric's media provider gives the first row id 1; the image goes to a registered
        // stream there, to be read back.
        ShadowContentResolver media = shadowOf(first.getContentResolver());
        Uri row = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1);
        ByteArrayOutputStream image = new ByteArrayOutputStream();
        media.registerOutputStream(row, image);
        first.findViewById(R.id.iv_moreapps).performClick();
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(R.id.share, 0);

        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertNotNull("nothing was started", chooser);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        assertEquals(row, send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue("the banner was written", image.size() > 0);
        try (Cursor cursor = app.getContentResolver().query(row, null, null, null, null)) {
            assertTrue(cursor.moveToFirst());
            assertEquals("image/jpeg", cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.MIME_TYPE)));
            assertEquals(0, cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.IS_PENDING)));
        }
    }

    /** Job 5: with nothing saved the rate dialog shows on resume; touching the stars opens the market and closes it. */
    @Test
    public void rateDialogOnResume() {
        cache(apps("A"), 0);
        start(FirstActivity.class);
        idleFor(100);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        View bar = dialog.findViewById(R.id.rate_bar);
        long now = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 10, 0));
        assertEquals("market://details?id=belriza.privacycalculator", nextViewed());
        assertFalse(dialog.isShowing());
    }

    /** Splash cache: under 6 h old it is shown without a fetch; 7 h old it is fetched and replaced. */
    @Test
    public void cacheFreshAndStale() throws Exception {
        appsJson = apps("Server1", "Server2");
        cache(apps("Cached"), 5 * HOUR + 30 * 60 * 1000);
        RecyclerView fresh = grid(start(FirstActivity.class));
        assertEquals(1, count(fresh));
        assertEquals("Cached", title(fresh, 0));
        Thread.sleep(300);
        idle();
        assertEquals(0, appsRequests.get());
        assertEquals(1, count(fresh));

        cache(apps("Cached"), 7 * HOUR);
        RecyclerView stale = grid(start(FirstActivity.class));
        waitFor(() -> count(stale) == 2);
        assertEquals("Server2", title(stale, 1));
        assertEquals(1, appsRequests.get());
        assertEquals(appsJson, PrefsHelper.get("splash1_json"));
    }

    /** Splash cache: an empty data array is fetched once, not again and again. */
    @Test
    public void emptyDataFetchesOnce() throws Exception {
        RecyclerView grid = grid(start(FirstActivity.class));
        waitFor(() -> !PrefsHelper.get("time_of_get_app_splash").isEmpty());
        Thread.sleep(500);
        idle();
        assertEquals(1, appsRequests.get());
        assertEquals(0, count(grid));
    }

    /** Splash cache: an empty body is fetched once by each screen, not again and again. */
    @Test
    public void emptyBodyFetchesOnce() throws Exception {
        appsJson = "";
        start(FirstActivity.class);
        waitFor(() -> !PrefsHelper.get("time_of_get_app_splash").isEmpty());
        Thread.sleep(500);
        assertEquals(1, appsRequests.get());
        start(MainActivity.class);
        Thread.sleep(500);
        idle();
        assertEquals(2, appsRequests.get());
    }

    /** Privacy policy page: a non-web link that no app takes leaves the page open, without a crash. */
    @Test
    public void webLinkNoAppTakes() {
        WebActivity web = start(WebActivity.class);
        WebView view = (WebView) web.findViewById(R.id.wvPrivacyPolicy);
        shadowOf(app).checkActivities(true);
        assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "mailto:help@apps.example"));
        assertFalse(web.isFinishing());
    }

    /** Splash cache: an unreachable server leaves the grid and the stale cache as they were, without retrying. */
    @Test
    public void unreachableServerKeepsGrid() throws Exception {
        server.stop(0);
        cache(apps("Cached"), 7 * HOUR);
        String old = PrefsHelper.get("time_of_get_app_splash");
        RecyclerView grid = grid(start(FirstActivity.class));
        Thread.sleep(500);
        idle();
        assertEquals(0, count(grid));
        assertEquals(apps("Cached"), PrefsHelper.get("splash1_json"));
        assertEquals(old, PrefsHelper.get("time_of_get_app_splash"));
    }

    /** Job 3 on MainActivity: its grid shows the server's apps too. */
    @Test
    public void mainScreenShowsServerApps() throws Exception {
        appsJson = apps("Alpha", "Beta");
        RecyclerView grid = grid(start(MainActivity.class));
        waitFor(() -> count(grid) == 2);
        assertEquals("Beta", title(grid, 1));
        assertEquals(1, appsRequests.get());
    }

    /**
     * Rate-dialog cycle: the rate text sets isRated and dialog_count 1; then each resume moves the count
     * 1..5 and back to 1, with a dialog at 1 only; once shown, none again in that process.
     */
    @Test
    public void rateDialogCycle() {
        cache(apps("A"), 0);
        ActivityController<FirstActivity> controller = Robolectric.buildActivity(FirstActivity.class).setup();
        controller.pause().resume();
        idleFor(100);
        assertEquals("two quick resumes show one dialog", 1, ShadowDialog.getShownDialogs().size());
        assertFalse(AppConfig.showRateDialog);
        controller.pause().resume();
        idleFor(100);
        assertEquals(1, ShadowDialog.getShownDialogs().size());

        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.rate).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(appPrefs().getBoolean("isRated", false));
        assertEquals(1, appPrefs().getInt("dialog_count", 0));

        int[] next = {2, 3, 4, 5, 1, 2};
        int[] dialogs = {2, 2, 2, 2, 2, 3};
        for (int i = 0; i < next.length; i++) {
            AppConfig.showRateDialog = true;
            controller.pause().resume();
            idleFor(100);
            assertEquals(next[i], appPrefs().getInt("dialog_count", 0));
            assertEquals(dialogs[i], ShadowDialog.getShownDialogs().size());
        }
    }
}
