/*
 * Shows the start screen: a start button that opens MainActivity after a jump animation, a popup
 * menu for rating, privacy policy, more apps and sharing, and a three-column grid of other apps.
 * The grid's list comes from a JSON response cached in PrefsHelper together with its fetch time.
 * checkSplashTimeout picks the cache or a fetch; fetchSplashData stores a new body and time and
 * then calls checkSplashTimeout again; applySplashData parses the cache into the static lists and
 * the adapter. onResume may show a rate dialog driven by a counter kept through AppConfig.
 */
package belriza.privacycalculator.Activity;

import android.Manifest;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import app.filemanager.AppStoreAdapter;

import com.iarcuschin.simpleratingbar.SimpleRatingBar;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;

import belriza.privacycalculator.R;

import dialog.LoadingDialog;

import helpers.AppConfig;
import helpers.AppNameTask;
import helpers.HttpClient;
import helpers.PrefsHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FirstActivity extends AppCompatActivity implements View.OnClickListener {


    public static ArrayList<String> items = new ArrayList<>();
    /**
     * Icon URLs, names and links of the listed apps, kept index-aligned so entry i of each list
     * describes the same app; applySplashData clears and refills all three together.
     */
    public static ArrayList<String> imageUrls = new ArrayList<>();
    public static ArrayList<String> appNames = new ArrayList<>();
    public static ArrayList<String> appLinks = new ArrayList<>();
    ImageView moreAppsButton;
    ImageView startButton;
    RecyclerView moreAppsGrid;
    Animation jumpAnimation;
    PrefsHelper prefsHelper;
    LoadingDialog loadingDialog;
    int position = 0;
    static SharedPreferences.Editor editor;
    static int dialogCount;
    /**
     * Becomes true once a non-empty "data" array has been copied into the lists; no shown code
     * sets it back to false.
     */
    private boolean dataLoaded = false;
    /**
     * Age of the cached list in milliseconds, from the stored fetch time to now, at one-second
     * resolution.
     */
    private long elapsedMillis = 0L;
    /**
     * Set by the first fetch response, so an empty body or "data" array in that response ends the
     * fetch-then-apply loop instead of fetching again.
     */
    private boolean responseReceived = false;
    /**
     * Whole hours in elapsedMillis, truncated by integer division: 21,540,000 ms (5 h 59 min)
     * gives 5, so the cache is still used.
     */
    private int elapsedHours = 0;
    /**
     * Copy of the "gm" preference: empty before the first launch, "0" until AppNameTask has been
     * started while online, then "1".
     */
    private String gmValue;
    private SharedPreferences prefs;

    int firstrun = 0;

    /**
     * Opens this app's own store page through the market scheme; if no activity can handle it,
     * only a toast is shown. The flags start it in a new task and clear that task.
     */
    public void openPlayStore() {
        final Uri uri = Uri.parse("market://details?id=" + this.getPackageName());
        Intent goToPlayStore = new Intent(Intent.ACTION_VIEW, uri);
        goToPlayStore.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        try {
            startActivity(goToPlayStore);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(FirstActivity.this, "You don't have Google Play installed", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * True only when there is an active network that is connected or connecting; no active network
     * gives false.
     */
    public boolean isNetworkAvailable() {

        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }

    // Uses the cached app list for six hours, or while offline; otherwise fetches it again
    private void checkSplashTimeout() {
        Calendar calendar = Calendar.getInstance();
        // Now is formatted and then parsed with the same seconds-level pattern, so both dates are
        // compared at the same precision.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
        String current_date_time = simpleDateFormat.format(calendar.getTime());
        String old_date = PrefsHelper.get("time_of_get_app_splash");
        try {
            Date date1 = simpleDateFormat.parse(current_date_time);
            Date date2 = simpleDateFormat.parse(old_date);
            elapsedMillis = date1.getTime() - date2.getTime();
            elapsedHours = (int) (elapsedMillis / (1000 * 60 * 60));
        } catch (Exception e) {
            e.printStackTrace();
            elapsedHours = 0;
        }

        // When online, an age of 6 hours or more, or a negative age (stored time later than now),
        // fetches again; offline always applies the cache, whatever its age. Example: 21,600,000
        // ms gives 6, so a fetch runs.
        if ((elapsedHours >= 0 && elapsedHours < 6) || !isNetworkAvailable()) {
            applySplashData();
        } else {
            fetchSplashData();
        }
    }

    /**
     * Reads the cached "splash1_json", lets non-empty ac_link and privacy_link override AppConfig,
     * and fills the grid from "data". An empty cache or an empty array fetches only until a
     * response has arrived.
     */
    private void applySplashData() {
        // A body that is not valid JSON or has no "data" array throws JSONException, which is only
        // logged, so no fetch follows and the grid stays empty.
        String data = PrefsHelper.get("splash1_json");
        if (!TextUtils.isEmpty(data)) {
            try {
                final JSONObject jsonObject = new JSONObject(data);

                // optString gives "" for a missing key, so only keys present with non-empty text
                // replace the AppConfig values; acLink is what the "more" menu item opens.
                if (jsonObject.optString("ac_link") != null && !TextUtils.isEmpty(jsonObject.optString("ac_link"))) {
                    AppConfig.acLink = jsonObject.optString("ac_link");
                }

                if (jsonObject.optString("privacy_link") != null && !TextUtils.isEmpty(jsonObject.optString("privacy_link"))) {
                    AppConfig.privacyLink = jsonObject.optString("privacy_link");
                }

                JSONArray jsonArray = jsonObject.getJSONArray("data");
                // The lists are cleared only after a non-empty array is confirmed, so an empty
                // response leaves the previous entries in memory.
                if (jsonArray.length() != 0) {
                    dataLoaded = true;
                    imageUrls.clear();
                    appNames.clear();
                    appLinks.clear();
                    // Each item needs application_name, application_link and icon; a missing one
                    // throws midway, leaving the lists partly refilled and no new adapter set.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                        String splashAppName = jsonObject1.getString("application_name");
                        String splashAppUrl = jsonObject1.getString("application_link");
                        String splashImage = jsonObject1.getString("icon");
                        // The icon field is a file name appended to a fixed image base URL.
                        imageUrls.add("http://apps.example/media/images/" + splashImage);
                        appNames.add(splashAppName);
                        appLinks.add(splashAppUrl);
                    }
                    // The adapter gets copies, so a later refill of the static lists on another
                    // thread does not change the rows it shows.
                    final AppStoreAdapter adapter = new AppStoreAdapter(FirstActivity.this, new ArrayList<>(appLinks), new ArrayList<>(imageUrls), new ArrayList<>(appNames));

                    // applySplashData can also be reached from the fetch callback, so the adapter
                    // is attached on the UI thread.
                    FirstActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            moreAppsGrid.setAdapter(adapter);
                        }
                    });

                } else {
                    if (!responseReceived) {
                        fetchSplashData();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (!responseReceived) {
            // First-launch trace: no stored time gives age 0, the empty cache leads here, the
            // fetch stores a body and time, the recheck sees age 0, and the new cache is parsed.
            fetchSplashData();
        }
    }

    /**
     * Fetches the app list on a new thread. The body is cached unless the status code is an error,
     * then the timestamp is stored and the timeout check reruns.
     */
    private void fetchSplashData() {
        // The request is started from a new worker thread rather than the main thread; each call
        // starts another thread, and nothing stops a second fetch while one is pending.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The path is "screen_7/" followed by AppConfig.screenId, sent through HttpClient.
                HttpClient.get("screen_7/" + AppConfig.screenId, new HttpClient.ResponseCallback() {
                    @Override
                    public void onResponse(int statusCode, String responseString) {

                        responseReceived = true;

                        System.out.println("Response-" + responseString);
                        System.out.println("Code-" + statusCode);
                        // The body is stored before the timestamp, so the recheck below reads the
                        // new body with a fresh time; an error keeps the cached list.
                        if (statusCode < 400) PrefsHelper.put("splash1_json", responseString);

                        Calendar calendar = Calendar.getInstance();
                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
                        String strDate = simpleDateFormat.format(calendar.getTime());
                        // The time is stored even for an error status, so after a failed fetch the
                        // old cache is shown and the next fetch waits another six hours.
                        PrefsHelper.put("time_of_get_app_splash", strDate);
                        // With the time just stored the age is 0, so this recheck goes on to
                        // applySplashData with the newly cached body.
                        checkSplashTimeout();
                    }
                });
            }
        }).start();
    }

    @Override
    public void onBackPressed() {
        // Back opens BackActivity without calling super, so the back key does not finish this
        // activity.
        Intent i = new Intent(this, BackActivity.class);
        startActivity(i);

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.iv_start:


                // The end callback fires later on the main thread, so a listener set just after
                // starting still gets it; MainActivity opens only when the jump ends. Each click
                // replaces the listener on the same animation object.
                startButton.startAnimation(jumpAnimation);

                jumpAnimation
                        .setAnimationListener(new Animation.AnimationListener() {

                            @Override
                            public void onAnimationStart(Animation animation) {
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                startActivity(new Intent(FirstActivity.this, MainActivity.class));

                            }
                        });


                break;
            case R.id.iv_moreapps:
                // The popup is built anew on every click; each item handler returns false after
                // acting.
                PopupMenu popup = new PopupMenu(FirstActivity.this, v);
                //Inflating the Popup using xml file
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {

                            case R.id.rate:
                                openPlayStore();
                                break;

                            case R.id.privacy_policy:

                                // The privacy page and the "more" link need a network; offline
                                // only a toast is shown.
                                if (isNetworkAvailable()) {
                                    startActivity(new Intent(getApplicationContext(), WebActivity.class));
                                } else {
                                    Toast.makeText(FirstActivity.this, "No Internet Connection..", Toast.LENGTH_SHORT).show();
                                }
                                break;
                            case R.id.more:
                                if (isNetworkAvailable()) {
                                    // acLink may have been replaced by "ac_link" from the cached
                                    // response.
                                    final Uri uri = Uri.parse(AppConfig.acLink);
                                    Intent goToPlayStore = new Intent(Intent.ACTION_VIEW, uri);
                                    try {
                                        startActivity(goToPlayStore);
                                    } catch (ActivityNotFoundException e) {
                                        Toast.makeText(FirstActivity.this, "You don't have Google Play installed", Toast.LENGTH_LONG).show();
                                    }
                                } else {
                                    Toast.makeText(FirstActivity.this, "No Internet Connection..", Toast.LENGTH_SHORT).show();
                                }
                                break;
                            case R.id.share:
                                // From Android M the storage permissions are requested at runtime
                                // through Dexter and the share runs only if both are granted; a
                                // denial does nothing. Below M the same share runs at once.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                                    Dexter.withActivity(FirstActivity.this)
                                            .withPermissions(
                                                    Manifest.permission.READ_EXTERNAL_STORAGE,
                                                    Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                            .withListener(new MultiplePermissionsListener() {
                                                @Override
                                                public void onPermissionsChecked(MultiplePermissionsReport report) {
                                                    if (report.areAllPermissionsGranted()) {
                                                        Intent intent = new Intent(Intent.ACTION_SEND);
                                                        intent.setType("image/*");
                                                        intent.putExtra(Intent.EXTRA_TEXT, AppConfig.appName + "\nCreated By : " + AppConfig.creator);
                                                        // insertImage saves the banner drawable into the
                                                        // media store and returns its content URI as text,
                                                        // which becomes the shared image.
                                                        intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(MediaStore.Images.Media.insertImage(getContentResolver(), BitmapFactory.decodeResource(getResources(), R.drawable.banner), null, null)));
                                                        startActivity(Intent.createChooser(intent, "Share App using"));
                                                    }
                                                }

                                                @Override
                                                public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                                                }
                                            }).check();
                                } else {
                                    Intent intent = new Intent(Intent.ACTION_SEND);
                                    intent.setType("image/*");
                                    intent.putExtra(Intent.EXTRA_TEXT, AppConfig.appName + "\nCreated By : " + AppConfig.creator);
                                    intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(MediaStore.Images.Media.insertImage(getContentResolver(), BitmapFactory.decodeResource(getResources(), R.drawable.banner), null, null)));
                                    startActivity(Intent.createChooser(intent, "Share App using"));
                                }
                                break;


                            default:
                                break;
                        }
                        return false;
                    }
                });
                popup.inflate(R.menu.main_menu1);
                popup.show();
                break;
            default:
                break;

        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title feature must be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_first);


        loadingDialog = new LoadingDialog(this);
        items.clear();

        prefsHelper = PrefsHelper.getInstance(this);
        String myApp = this.getResources().getString(R.string.app_name);
        prefs = getSharedPreferences(getPackageName(),
                Context.MODE_PRIVATE);
        gmValue = prefs.getString("gm", "");
        // On first launch the empty "gm" value is set to "0"; firstrun is 0 here, so only the
        // empty value decides.
        if (firstrun == 0 && gmValue.equals("")) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("gm", "0");
            editor.commit();
            gmValue = prefs.getString("gm", "");
        }


        if (isNetworkAvailable()) {
            try {

                // "gm" moves from "0" to "1" right after AppNameTask starts, so the task starts on
                // the first launch that has a network and not after; offline launches leave it at
                // "0". This uses the static editor, while the editor above is a local one that
                // shadows it.
                if (gmValue.equals("0")) {
                    new AppNameTask(getApplicationContext()).execute(myApp);
                    editor = prefs.edit();
                    editor.putString("gm", "1");
                    editor.commit();
                }
            } catch (Exception e) {

            }
        }
        jumpAnimation = AnimationUtils.loadAnimation(this, R.anim.jump);
        position = 0;
        startButton = (ImageView) findViewById(R.id.iv_start);
        startButton.setOnClickListener(this);

        moreAppsButton = (ImageView) findViewById(R.id.iv_moreapps);
        moreAppsButton.setOnClickListener(this);

        moreAppsGrid = (RecyclerView) findViewById(R.id.grid_More_Apps);

        // Three app icons per grid row.
        GridLayoutManager layoutManager
                = new GridLayoutManager(this, 3);
        moreAppsGrid.setLayoutManager(layoutManager);
        // Runs last because applySplashData sets the adapter on moreAppsGrid, which must be
        // assigned by then.
        checkSplashTimeout();
    }


    @Override
    public void onResume() {
        super.onResume();

        // All of the rate logic runs only while AppConfig.showRateDialog is true.
        if (AppConfig.showRateDialog) {
            dialogCount = AppConfig.loadInt(this, "dialog_count");
            Log.d("FirstActivity", "onCreate: pref" + dialogCount);

            // A stored count of 1 schedules the dialog 100 ms later; the runnable checks
            // isFinishing again because the activity may end in between.
            if (dialogCount == 1 && !isFinishing()) {

                Log.d("FirstActivity", "onCreate: pref");
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        if (!isFinishing()) {
                            final Dialog dialog = new Dialog(FirstActivity.this, android.R.style.Theme_Translucent);
                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            DisplayMetrics displayMetrics = new DisplayMetrics();
                            getWindowManager().getDefaultDisplay().getRealMetrics(displayMetrics);
                            double height = displayMetrics.heightPixels;
                            double width = displayMetrics.widthPixels;
                            dialog.setCancelable(false);
                            dialog.getWindow().setBackgroundDrawableResource(R.color.black_trans);
                            // The dialog covers the full real display size, system bars included,
                            // on a translucent background, and back cannot cancel it.
                            dialog.getWindow().setLayout((int) (width * 1.0), (int) (height * 1.0));
                            dialog.setContentView(R.layout.rate_dialog);
                            final SimpleRatingBar bar = (SimpleRatingBar) dialog.findViewById(R.id.rate_bar);
                            // Any rating change opens the store page and dismisses the dialog
                            // without setting "isRated".
                            bar.setOnRatingBarChangeListener(new SimpleRatingBar.OnRatingBarChangeListener() {
                                @Override
                                public void onRatingChanged() {
                                    openPlayStore();
                                    AppConfig.showRateDialog = false;
                                    dialog.dismiss();

                                }
                            });
                            final TextView rate = (TextView) dialog.findViewById(R.id.rate);
                            rate.setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {

                                    // Tapping the "rate" text sets "isRated" and stores a count of
                                    // 1, which starts the rotation below.
                                    AppConfig.showRateDialog = false;
                                    AppConfig.setFlag(FirstActivity.this, "isRated");
                                    AppConfig.saveInt(FirstActivity.this, "dialog_count", 1);
                                    dialog.cancel();

                                }
                            });
                            try {
                                // Shown only if the flag is still true, and the flag is cleared
                                // right after, so the dialog appears at most once until it is set
                                // again.
                                if (AppConfig.showRateDialog) {
                                    dialog.show();
                                    AppConfig.showRateDialog = false;
                                }
                            } catch (Exception e) {

                            }


                        }

                    }
                }, 100);
            }
            if (AppConfig.isFlagSet(this, "isRated")) {
                // Once "isRated" is set, each qualifying resume moves the stored count through 1
                // to 5 and wraps 6 back to 1. Example: stored 5 becomes 6, is reset to 1, and the
                // next qualifying resume schedules the dialog. This runs before the delayed dialog
                // appears.
                if (++dialogCount == 6) {
                    dialogCount = 1;
                }

                AppConfig.saveInt(this, "dialog_count", dialogCount);
            }

        }

    }


}
