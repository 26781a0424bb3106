/*
 * Gives screens a banner call that never fills anything. loadBanner only collapses the container
 * it is given, and onInterstitialDone does nothing.
 */
package com.taltatec.itzylyrics;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

import com.taltatec.itzylyrics.ads.AdPlacement;

/**
 * Stand-in for the banner ad network, which is not part of this app: no banner is ever shown.
 */
public class AdBannerHelper {
    /** Collapses the banner's container: there is no ad to put in it. */
    public static void loadBanner(Activity activity, LinearLayout container, AdPlacement placement) {
        if (container != null) {
            // GONE rather than INVISIBLE, so the container takes no room and the layout closes the
            // gap.
            container.setVisibility(View.GONE);
        }
    }

    /** Called when an interstitial is done; there is no banner to resume. */
    public static void onInterstitialDone() {
    }
}
