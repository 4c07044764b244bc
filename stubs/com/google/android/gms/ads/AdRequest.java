// Stand-in for Google Mobile Ads' AdRequest: an empty request, since no ad network is reachable here.
package com.google.android.gms.ads;

public final class AdRequest {

    /** The error code reported for every load: no network to reach an ad server. */
    static final int ERROR_CODE_NETWORK_ERROR = 2;

    private AdRequest() {
    }

    public static final class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
