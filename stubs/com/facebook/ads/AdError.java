// Stand-in for Facebook Audience Network's AdError: the error an ad load reports.
package com.facebook.ads;

public class AdError {

    /** What an offline device gets for every load: no ad to fill the slot. */
    public static final AdError NO_FILL = new AdError(1001, "No fill");

    public final int code;
    /** The error message. */
    public final String m;

    public AdError(int code, String message) {
        this.code = code;
        this.m = message;
    }
}
