// Stand-in for Facebook Audience Network's native ad: no ad network is reachable here, so a load answers "No fill".
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.util.List;

public class n_2 {

    /** The ad's texts; empty, as no ad is ever loaded. */
    public final Content a = new Content();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final String placementId;
    private q_2 listener;

    public n_2(Context context, String placementId) {
        this.placementId = placementId;
    }

    /** Sets the listener. */
    public void a(q_2 listener) {
        this.listener = listener;
    }

    /** Loads the ad: the listener hears a no-fill error later on the main thread. */
    public void b() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                q_2 current = listener;
                if (current != null) {
                    current.a(AdError.NO_FILL);
                }
            }
        });
    }

    /** The title. */
    public String d() {
        return a.title;
    }

    /** The call-to-action text. */
    public String e() {
        return a.callToAction;
    }

    /** The social context line. */
    public String f() {
        return a.socialContext;
    }

    /** The sponsored label. */
    public String g() {
        return a.sponsoredLabel;
    }

    /** Registers the ad's views: a click on any of the clickable ones is reported to the listener. */
    public void a(View adView, MediaView media, AdIconView icon, List<View> clickableViews) {
        for (View view : clickableViews) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    q_2 current = listener;
                    if (current != null) {
                        current.b();
                    }
                }
            });
        }
    }

    public static final class Content {

        final String title = "";
        final String body = "";
        final String callToAction = "";
        final String socialContext = "";
        final String sponsoredLabel = "";

        /** The body text. */
        public String f() {
            return body;
        }

        /** Whether the ad has a call to action. */
        public boolean c() {
            return !callToAction.isEmpty();
        }
    }
}
