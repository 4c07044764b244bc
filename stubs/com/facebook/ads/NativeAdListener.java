// Stand-in for Facebook Audience Network's native ad listener: the callbacks of a native ad.
package com.facebook.ads;

public interface NativeAdListener {

    /** The ad was loaded. */
    void onAdLoaded();

    /** The ad failed to load. */
    void onError(AdError error);

    /** The ad was clicked. */
    void onAdClicked();

    /** An impression was logged. */
    void onLoggingImpression();

    /** All of the ad's media were downloaded. */
    void onMediaDownloaded();
}
