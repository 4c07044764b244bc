// Stand-in for Google Mobile Ads' AdListener: the callbacks of an ad, each doing nothing unless overridden.
package com.google.android.gms.ads;

public class AdListener {

    /** The ad was loaded. */
    public void a() {
    }

    /** The ad was opened. */
    public void b() {
    }

    /** The ad was closed. */
    public void c() {
    }

    /** The user left the app through the ad. */
    public void d() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
