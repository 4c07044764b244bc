// Stand-in for Facebook Audience Network's InterstitialAdListener: the callbacks of a full-screen ad.
package com.facebook.ads;

public interface InterstitialAdListener {

    /** The ad was loaded. */
    void a();

    /** The ad failed to load. */
    void a(AdError error);

    /** The ad was clicked. */
    void b();

    /** An impression was logged. */
    void c();

    /** The ad was displayed. */
    void e();

    /** The ad was dismissed. */
    void f();
}
