/*
 * One static helper is shared by every call, so all launches go through the same ad state. The
 * intent is started only when that helper runs the Runnable it is handed.
 */
package com.taltatec.itzylyrics;

import android.app.Activity;
import android.content.Intent;

/**
 * Starts screens behind an interstitial ad: the start is the ad's pending action.
 */
public class ActivityLauncher {
    private static final InterstitialHelper interstitialHelper = new InterstitialHelper();

    public static void start(final Activity activity, final Intent intent) {
        interstitialHelper.show(activity, new Runnable() {
            @Override
            public void run() {
                activity.startActivity(intent);
            }
        });
    }
}
