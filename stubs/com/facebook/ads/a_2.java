// Stand-in for Facebook Audience Network's AdChoices view: with no ad loaded it has nothing to show.
package com.facebook.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class a_2 extends FrameLayout {

    public a_2(Context context, n_2 nativeAd) {
        super(context);
    }
}
