// Stand-in for Google Mobile Ads' AdListener: the callbacks of an ad, each doing nothing unless overridden.
package com.google.android.gms.ads;

public class AdListener {

    /** The ad was loaded. */
    public void onAdLoaded() {
    }

    /** The ad was opened. */
    public void onAdOpened() {
    }

    /** The ad was closed. */
    public void onAdClosed() {
    }

    /** The user left the app through the ad. */
    public void onAdLeftApplication() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
