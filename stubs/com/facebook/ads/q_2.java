// Stand-in for Facebook Audience Network's native ad listener: the callbacks of a native ad.
package com.facebook.ads;

public interface q_2 {

    /** The ad was loaded. */
    void a();

    /** The ad failed to load. */
    void a(AdError error);

    /** The ad was clicked. */
    void b();

    /** An impression was logged. */
    void c();

    /** All of the ad's media were downloaded. */
    void d();
}
