// Stand-in for Facebook Audience Network's AdError: the error an ad load reports.
package com.facebook.ads;

public class AdError {

    /** What an offline device gets for every load: no ad to fill the slot. */
    public static final AdError NO_FILL = new AdError(1001, "No fill");

    private final int code;
    private final String message;

    public AdError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public String getErrorMessage() {
        return message;
    }
}
