// Stand-in for Google Mobile Ads' AdView banner: no ad network is reachable here, so it stays empty.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Nothing can be fetched, so the banner keeps no content. */
    public void loadAd(AdRequest request) {
    }
}
