// Stand-in for Facebook Audience Network's InterstitialAdListener: the callbacks of a full-screen ad.
package com.facebook.ads;

public interface InterstitialAdListener {

    /** The ad was loaded. */
    void onAdLoaded();

    /** The ad failed to load. */
    void onError(AdError error);

    /** The ad was clicked. */
    void onAdClicked();

    /** An impression was logged. */
    void onLoggingImpression();

    /** The ad was displayed. */
    void onInterstitialDisplayed();

    /** The ad was dismissed. */
    void onInterstitialDismissed();
}
