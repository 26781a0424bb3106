/*
 * Answers every question from the base helper with no: no ad is enabled, loaded or showable,
 * loadAd does nothing and showAd reports failure. No ad can appear from this helper.
 */
package com.taltatec.itzylyrics;

import android.app.Activity;

/**
 * Stand-in for the interstitial ad network, which is not part of this app: no ad ever loads, so
 * show() runs its pending action at once.
 */
public class InterstitialHelper extends InterstitialHelperBase {
    @Override
    protected boolean isAdLoaded() {
        return false;
    }

    @Override
    protected void loadAd() {
    }

    @Override
    protected boolean showAd(Activity activity) {
        return false;
    }

    @Override
    protected AdDisplayTiming getDisplayTiming() {
        return AdDisplayTiming.RUN_AFTER_SHOWING;
    }

    @Override
    protected boolean isAdEnabled() {
        return false;
    }

    @Override
    protected boolean canShowAd(Activity activity) {
        return false;
    }
}
