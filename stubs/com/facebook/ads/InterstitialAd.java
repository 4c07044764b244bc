// Stand-in for Facebook Audience Network's InterstitialAd: no ad network is reachable here, so a load answers "No fill".
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final String placementId;
    private InterstitialAdListener listener;

    public InterstitialAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    /** Loads the ad: the listener hears a no-fill error later on the main thread. */
    public void loadAd() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                InterstitialAdListener current = listener;
                if (current != null) {
                    current.onError(AdError.NO_FILL);
                }
            }
        });
    }

    /** Shows the ad; none is ever loaded, so there is nothing to show. */
    public void show() {
    }
}
