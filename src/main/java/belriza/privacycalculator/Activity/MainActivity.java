/*
 * Shows the main screen: a native ad when online or a banner layout when offline, a three-column
 * grid of other apps, and a gallery button that leads to SetPasswordActivity. The app list comes
 * from JSON cached through PrefsHelper under "splash1_json". checkSplashTime reuses that cache
 * while it is under 6 hours old or no network is up; otherwise fetchSplash downloads a new copy,
 * stamps the time and calls checkSplashTime again, so loadSplashJson fills the static lists and
 * the grid adapter. A click on the gallery button plays an animation and shows a loading dialog
 * the user cannot cancel. It then waits for an interstitial ad to load or fail, or 600 ms when
 * offline, before opening SetPasswordActivity.
 */
package belriza.privacycalculator.Activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdIconView;
import com.facebook.ads.MediaView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdListener;

import belriza.privacycalculator.R;

import app.filemanager.AppStoreAdapter;
import dialog.LoadingDialog;
import dialog.LoadingDialogBuilder;
import helpers.AppConfig;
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

public class MainActivity extends AppCompatActivity {
    /**
     * Static, so these lists outlive this activity instance. loadSplashJson refills imageUrls,
     * appNames and appLinks together, so index i in each describes the same app; in this class
     * pendingNames is only cleared, in onCreate.
     */
    public static ArrayList<String> pendingNames = new ArrayList<>();
    public static ArrayList<String> imageUrls = new ArrayList<>();
    public static ArrayList<String> appNames = new ArrayList<>();
    public static ArrayList<String> appLinks = new ArrayList<>();
    Animation jumpAnimation;
    int counter = 0;
    NativeAd nativeAd;
    LoadingDialog loadingDialog;
    LinearLayout nativeAdContainer;
    LinearLayout bannerLayout;
    InterstitialAd interstitialAd;
    /**
     * Milliseconds between the stored fetch time and now, set by checkSplashTime.
     */
    private long elapsedMillis = 0;
    private ImageView galleryButton;
    private boolean hasSplashData = false;
    /**
     * Whole hours since the last fetch; the integer division truncates, so 5 h 59 min gives 5.
     */
    private int hoursSinceSplash;
    /**
     * Becomes true once a response arrives, so an empty cache after a download does not start
     * another download.
     */
    private boolean splashLoaded = false;
    private PrefsHelper prefs;
    public RecyclerView moreAppsGrid;

    /**
     * Chooses between the cached JSON and a new download from the age of the stored fetch time.
     */
    private void checkSplashTime() {
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");

        String currentDateTimeString = sdf.format(calendar.getTime());
        String prev = PrefsHelper.get("time_of_get_app_splash");

        try {
            // Formatting the current time and parsing it back with the same pattern drops the
            // milliseconds, so both dates compare at second precision.
            Date currentDate = sdf.parse(currentDateTimeString);
            // If the stored time string cannot be parsed, the catch below sets the age to 0, which
            // takes the cached path.
            Date d1 = sdf.parse(prev);
            elapsedMillis = currentDate.getTime() - d1.getTime();
            // For example, 7,200,000 ms gives 2 hours and keeps the cache; 21,600,000 ms gives 6,
            // which is no longer under 6 and leads to a download when online.
            hoursSinceSplash = (int) (elapsedMillis / (1000 * 60 * 60));
        } catch (Exception e) {
            e.printStackTrace();
            hoursSinceSplash = 0;
        }

        // && binds tighter than ||, so with no network the cache is always used. Online, an age of
        // 6 or more, or a negative age (stored time later than the clock), calls fetchSplash.
        if (hoursSinceSplash >= 0 && hoursSinceSplash < 6 || !isNetworkAvailable()) {
            loadSplashJson();
        } else {
            fetchSplash();
        }
    }

    /**
     * Applies the cached JSON's optional links and refills the three app lists. An empty cache or
     * an empty "data" array triggers a download only while splashLoaded is false.
     */
    private void loadSplashJson() {
        String json = PrefsHelper.get("splash1_json");
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONObject obj = new JSONObject(json);
                JSONArray appsArray;
                // optString returns an empty string for a missing key, so an absent or empty link
                // keeps the current AppConfig value.
                if (obj.optString("ac_link") != null && !TextUtils.isEmpty(obj.optString("ac_link"))) {
                    AppConfig.acLink = obj.optString("ac_link");
                }

                if (obj.optString("privacy_link") != null && !TextUtils.isEmpty(obj.optString("privacy_link"))) {
                    AppConfig.privacyLink = obj.optString("privacy_link");
                }

                // A missing "data" key throws here; the catch below only logs it, and no download
                // is started.
                appsArray = obj.getJSONArray("data");
                if (appsArray.length() != 0) {
                    hasSplashData = true;
                    imageUrls.clear();
                    appNames.clear();
                    appLinks.clear();
                    for (int i = 0; i < appsArray.length(); i++) {
                        JSONObject appObj = appsArray.getJSONObject(i);

                        // An entry missing any of these three keys throws and ends the loop after
                        // the lists were cleared, leaving them with the entries read so far and
                        // the adapter unchanged.
                        String name = appObj.getString("application_name");
                        String linkApp = appObj.getString("application_link");
                        String iconUrl = appObj.getString("icon");

                        // The icon value is appended to a fixed base address to form the image
                        // URL.
                        String imageUrl = "http://appstore.example/images/" + iconUrl;

                        imageUrls.add(imageUrl);
                        appNames.add(name);
                        appLinks.add(linkApp);
                    }
                    // The adapter gets copies of the static lists, so a later refill does not change
                    // the rows it shows. This method can run on the thread that delivers the HTTP
                    // response, so the adapter is attached through runOnUiThread.
                    final AppStoreAdapter adapter = new AppStoreAdapter(MainActivity.this, new ArrayList<>(appLinks), new ArrayList<>(imageUrls), new ArrayList<>(appNames));
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            moreAppsGrid.setAdapter(adapter);
                        }
                    });
                } else if (!splashLoaded) {
                    fetchSplash();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (!splashLoaded) {
            fetchSplash();
        }
    }

    /**
     * Downloads on a new thread and stores the body with the current time, then reruns
     * checkSplashTime. That run now sees an age of 0 hours and reads the new cache. A body that
     * comes with an error status code does not replace the cache.
     */
    private void fetchSplash() {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                HttpClient.get("screen_7/" + AppConfig.screenId, new HttpClient.ResponseCallback() {
                    @Override
                    public void onResponse(int code, String data) {
                        // Set before the recheck so loadSplashJson does not call fetchSplash again
                        // for an empty body or "data" array.
                        splashLoaded = true;
                        // With a status code of 400 or above the old cache stays, but the time
                        // below is still updated, so that old copy is used for the next 6 hours.
                        if (code < 400) PrefsHelper.put("splash1_json", data);
                        Calendar calendar = Calendar.getInstance();
                        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
                        String currentDateTimeString = sdf.format(calendar.getTime());
                        PrefsHelper.put("time_of_get_app_splash", currentDateTimeString);

                        checkSplashTime();
                    }
                });
            }
        });
        thread.start();
    }

    /**
     * A network that is still connecting counts as available.
     */
    public final boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }

    public final void openSetPassword() {
        Intent intent = new Intent(MainActivity.this, SetPasswordActivity.class);
        startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        try {
            // Sets the shared AppConfig.backPressed flag after the default back handling has run.
            AppConfig.backPressed = true;
        } catch (Exception e) {
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, so the window setup comes before
        // the layout is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_main);
        loadingDialog = new LoadingDialog(this);
        // pendingNames is static, so without this it would keep entries from an earlier instance
        // of this activity.
        pendingNames.clear();

        prefs = PrefsHelper.getInstance(this);


        // The ad size area is shown or hidden once, from the network state at creation.
        LinearLayout adsizeContainer = findViewById(R.id.adsize);
        if (isNetworkAvailable())
            adsizeContainer.setVisibility(View.VISIBLE);
        else
            adsizeContainer.setVisibility(View.GONE);

        nativeAdContainer = findViewById(R.id.native_ad_container);
        bannerLayout = findViewById(R.id.banner_layout);

        if (isNetworkAvailable()) {
            // INVISIBLE keeps the banner's space in the layout while the native ad shows; offline,
            // the banner shows and GONE removes the native container from the layout.
            bannerLayout.setVisibility(View.INVISIBLE);
            nativeAdContainer.setVisibility(View.VISIBLE);

            nativeAd = new NativeAd(this, getResources().getString(R.string.native_fb));
            nativeAd.setAdListener(new NativeAdListener() {
                @Override
                public void onAdLoaded() {
                    Log.d("TAG", "Native ad is loaded and ready to be displayed!");

                    nativeAdContainer = findViewById(R.id.native_ad_container);
                    LayoutInflater inflater = LayoutInflater.from(MainActivity.this);
                    // The ad_unit layout is inflated without being attached and then added, so
                    // each successful load appends one ad view to the container.
                    LinearLayout adView = (LinearLayout) inflater.inflate(R.layout.ad_unit, nativeAdContainer, false);
                    nativeAdContainer.addView(adView);

                    LinearLayout adChoicesContainer = findViewById(R.id.ad_choices_container);
                    AdChoicesView adOptionsView = new AdChoicesView(MainActivity.this, nativeAd);
                    // The ad-choices view is inserted at index 0 of its own container.
                    adChoicesContainer.addView(adOptionsView, 0);

                    AdIconView nativeAdIcon = adView.findViewById(R.id.native_ad_icon);
                    TextView nativeAdTitle = adView.findViewById(R.id.native_ad_title);
                    MediaView nativeAdMedia = adView.findViewById(R.id.native_ad_media);
                    TextView nativeAdSocialContext = adView.findViewById(R.id.native_ad_social_context);
                    TextView nativeAdBody = adView.findViewById(R.id.native_ad_body);
                    TextView sponsoredLabel = adView.findViewById(R.id.native_ad_sponsored_label);
                    Button nativeAdCallToAction = adView.findViewById(R.id.native_ad_call_to_action);

                    nativeAdTitle.setText(nativeAd.getAdvertiserName());
                    nativeAdBody.setText(nativeAd.getAdBodyText());
                    nativeAdSocialContext.setText(nativeAd.getAdSocialContext());
                    // With no call to action the button is hidden but keeps its space; its text is
                    // set either way.
                    nativeAdCallToAction.setVisibility(nativeAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
                    nativeAdCallToAction.setText(nativeAd.getAdCallToAction());
                    sponsoredLabel.setText(nativeAd.getSponsoredTranslation());

                    // Only the title and the call-to-action button are clickable; the media and
                    // icon views are passed separately to registerViewForInteraction.
                    List<View> clickableViews = new ArrayList<>();
                    clickableViews.add(nativeAdTitle);
                    clickableViews.add(nativeAdCallToAction);

                    nativeAd.registerViewForInteraction(adView, nativeAdMedia, nativeAdIcon, clickableViews);
                }

                @Override
                public void onError(AdError adError) {
                    // On failure nothing is added, so the container stays visible but empty.
                    Log.e("TAG", "Native ad failed to load: " + adError.getErrorMessage());

                }

                @Override
                public void onAdClicked() {

                    Log.d("TAG", "Native ad clicked!");
                }

                @Override
                public void onLoggingImpression() {
                    Log.d("TAG", "Native ad impression logged!");

                }

                @Override
                public void onMediaDownloaded() {
                    Log.e("TAG", "Native ad finished downloading all assets.");
                }
            });
            nativeAd.loadAd();
        } else {
            bannerLayout.setVisibility(View.VISIBLE);
            nativeAdContainer.setVisibility(View.GONE);
        }

        galleryButton = findViewById(R.id.btnGallery);
        moreAppsGrid = findViewById(R.id.grid_More_Apps);

        // Three columns per row.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 3);
        moreAppsGrid.setLayoutManager(gridLayoutManager);


        // moreAppsGrid and its layout manager must be set before this call, because
        // checkSplashTime can reach loadSplashJson and set the grid adapter right away.
        checkSplashTime();

        jumpAnimation = AnimationUtils.loadAnimation(this, R.anim.jump);

        galleryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                galleryButton.startAnimation(jumpAnimation);
                // The listener is attached after the animation starts, and each click replaces it
                // with a new one; onAnimationEnd runs the rest of the flow.
                jumpAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        final MainActivity activity = MainActivity.this;

                        LoadingDialogBuilder dialog = new LoadingDialogBuilder(activity);
                        // The builder carries the message text and is handed to loadingDialog
                        // before show().
                        dialog.message = "Please wait...";
                        loadingDialog.builder = dialog;
                        // The user cannot cancel the dialog. Every path below dismisses it and
                        // opens SetPasswordActivity: onAdLoaded() and onError(AdError) of the listener, or the 600 ms
                        // delay when offline.
                        loadingDialog.setCancelable(false);
                        loadingDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                            }
                        });
                        loadingDialog.show();

                        if (isNetworkAvailable()) {
                            // A new InterstitialAd is created for each click.
                            interstitialAd = new InterstitialAd(activity, getResources().getString(R.string.fb_interstitial1));
                            interstitialAd.setAdListener(new InterstitialAdListener() {
                                @Override
                                public void onAdLoaded() {
                                    Log.d("TAG", "Interstitial ad is loaded and ready to be displayed!");
                                    loadingDialog.dismiss();
                                    // SetPasswordActivity is started before interstitialAd.show() is
                                    // called.
                                    openSetPassword();
                                    interstitialAd.show();
                                }

                                @Override
                                public void onError(AdError adError) {
                                    // A failed load takes the same path as a loaded one, except
                                    // that no ad is shown.
                                    Log.e("TAG", "Interstitial ad failed to load: " + adError.getErrorMessage());
                                    loadingDialog.dismiss();
                                    openSetPassword();
                                }

                                @Override
                                public void onAdClicked() {
                                    Log.d("TAG", "Interstitial ad clicked!");
                                }

                                @Override
                                public void onLoggingImpression() {
                                    Log.d("TAG", "Interstitial ad impression logged!");
                                }

                                @Override
                                public void onInterstitialDisplayed() {
                                    Log.e("TAG", "Interstitial ad displayed.");
                                }

                                @Override
                                public void onInterstitialDismissed() {
                                    Log.e("TAG", "Interstitial ad dismissed.");
                                }
                            });
                            interstitialAd.loadAd();
                        } else {
                            // new Handler() binds to the current thread's looper; onAnimationEnd
                            // runs on the UI thread, so the delayed dismiss and the screen change
                            // run there too.
                            Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    loadingDialog.dismiss();
                                    openSetPassword();
                                }
                            }, 600);
                        }
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });

            }
        });
    }

    @Override
    public void onResume() {
        // The app list is loaded in onCreate; resuming does not refresh it.
        super.onResume();
    }


}
