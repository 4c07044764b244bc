/*
 * Full-screen splash that registers the device id, starts loading an interstitial ad, and after
 * 6000 ms opens FirstActivity, finishes itself and shows the ad if it has loaded by then. The ad
 * listener loads a fresh ad whenever one is closed. The delayed step runs on a Handler whose
 * pending work onDestroy clears.
 */
package belriza.privacycalculator.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;
import android.view.WindowManager;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.wang.avi.AVLoadingIndicatorView;

import helper.DeviceIdHelper;

import belriza.privacycalculator.R;

public class SplashActivity extends AppCompatActivity {
    public InterstitialAd interstitialAd;
    AVLoadingIndicatorView loadingIndicator;
    /**
     * Created with the activity on the main thread, so the runnable posted below runs on the UI
     * thread.
     */
    private final Handler handler = new Handler();


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title must be removed before setContentView, which is why this call comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_splash);
        DeviceIdHelper.setDeviceId(getResources().getString(R.string.device_id));
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getResources().getString(R.string.ads_interstitial));
        AdRequest adRequest = new AdRequest.Builder().build();
        // Loading starts right away so the ad has the whole 6 s delay to arrive.
        interstitialAd.loadAd(adRequest);
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
            }

            @Override
            public void onAdClosed() {
                // request the next interstitial
                AdRequest adRequest = new AdRequest.Builder().build();
                interstitialAd.loadAd(adRequest);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
            }
        });

        loadingIndicator = findViewById(R.id.avi);
        loadingIndicator.show();
        // After 6000 ms the next screen is started and this one finishes; the ad is shown only if
        // it has loaded, otherwise the user goes on without it.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(SplashActivity.this, FirstActivity.class);
                startActivity(intent);
                finish();
                loadingIndicator.hide();
                if (interstitialAd.isLoaded()) {
                    interstitialAd.show();
                }
            }
        }, 6000);
    }

    @Override
    protected void onDestroy() {
        // Leaving the splash before the delay ends drops the pending start of the next screen.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
