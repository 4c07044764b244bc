// Stand-in for Facebook Audience Network's AdChoices view: with no ad loaded it has nothing to show.
package com.facebook.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdChoicesView extends FrameLayout {

    public AdChoicesView(Context context, NativeAd nativeAd) {
        super(context);
    }
}
