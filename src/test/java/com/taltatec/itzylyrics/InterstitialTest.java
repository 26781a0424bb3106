/*
 * Drives InterstitialHelperBase through a scripted ad to check when, and how often, the pending
 * action runs for each display timing. The tests call show and then the close and close-or-fail
 * callbacks in turn, counting the runs. A separate test feeds status intents to the audio
 * broadcast receiver and watches the shared static waiting flag.
 */
package com.taltatec.itzylyrics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** When the action pending on an interstitial ad runs, and the audio player's broadcasts. */
@RunWith(RobolectricTestRunner.class)
public class InterstitialTest {
    /** An ad network whose ad shows or fails as the test says, and closes when the test says. */
    static class ScriptedAd extends InterstitialHelperBase {
        final AdDisplayTiming timing;
        /**
         * One flag drives loading, showing and the can-show check, so an ad either shows
         * completely or fails before showing.
         */
        final boolean shows;

        ScriptedAd(AdDisplayTiming timing, boolean shows) {
            this.timing = timing;
            this.shows = shows;
        }

        @Override protected boolean isAdLoaded() { return shows; }
        @Override protected void loadAd() { }
        @Override protected boolean showAd(Activity activity) { return shows; }
        @Override protected AdDisplayTiming getDisplayTiming() { return timing; }
        @Override protected boolean isAdEnabled() { return true; }
        @Override protected boolean canShowAd(Activity activity) { return shows; }
    }

    /** Counts the runs of the pending action. */
    static class Action implements Runnable {
        int runs;

        @Override
        public void run() {
            runs++;
        }
    }

    @Test
    public void theActionRunsOnceAtTheMomentItsTimingNames() {
        Action before = new Action();
        ScriptedAd beforeAd = new ScriptedAd(AdDisplayTiming.RUN_BEFORE_SHOWING, true);
        // The activity is null because ScriptedAd never reads it; the before-showing action is
        // counted once in total, with the close included.
        assertTrue(beforeAd.show(null, before));
        beforeAd.onAdClosed();
        assertEquals(1, before.runs);

        Action after = new Action();
        // An after-showing action runs during show, with no close callback at all.
        new ScriptedAd(AdDisplayTiming.RUN_AFTER_SHOWING, true).show(null, after);
        assertEquals(1, after.runs);

        Action onClosed = new Action();
        ScriptedAd closedAd = new ScriptedAd(AdDisplayTiming.RUN_ON_CLOSED, true);
        closedAd.show(null, onClosed);
        // An on-closed action ignores the failure callback, and a second close does not run it
        // again.
        closedAd.onAdClosedOrFailed();
        assertEquals(0, onClosed.runs);
        closedAd.onAdClosed();
        closedAd.onAdClosed();
        assertEquals(1, onClosed.runs);

        Action onClosedOrFailed = new Action();
        ScriptedAd failingAd = new ScriptedAd(AdDisplayTiming.RUN_ON_CLOSED_OR_FAILED, true);
        failingAd.show(null, onClosedOrFailed);
        assertEquals(0, onClosedOrFailed.runs);
        // The close-or-fail action runs on the failure callback and not again on the close that
        // follows.
        failingAd.onAdClosedOrFailed();
        failingAd.onAdClosed();
        assertEquals(1, onClosedOrFailed.runs);
    }

    @Test
    public void anAdThatFailsToShowRunsTheActionAtOnce() {
        Action waiting = new Action();
        // When the ad cannot show, show returns false and the action runs at once, whatever the
        // timing.
        assertFalse(new ScriptedAd(AdDisplayTiming.RUN_ON_CLOSED, false).show(null, waiting));
        assertEquals(1, waiting.runs);

        Action before = new Action();
        new ScriptedAd(AdDisplayTiming.RUN_BEFORE_SHOWING, false).show(null, before);
        assertEquals(1, before.runs);
    }

    @Test
    public void thePlayersPauseEndsTheWaitForAnItemOnce() {
        InterstitialHelperBase.AudioServiceReceiver receiver = new InterstitialHelperBase.AudioServiceReceiver();
        // The flag is static and so outlives each test, which is why it is set here before the
        // receiver is fed. A null intent and a Playing status leave it set; only Paused clears it.
        InterstitialHelperBase.awaitingAudioItem = true;
        receiver.onReceive(RuntimeEnvironment.getApplication(), null);
        receiver.onReceive(RuntimeEnvironment.getApplication(), new Intent("").putExtra("", "Playing"));
        assertTrue(InterstitialHelperBase.awaitingAudioItem);

        receiver.onReceive(RuntimeEnvironment.getApplication(), new Intent("").putExtra("", "Paused"));
        assertFalse(InterstitialHelperBase.awaitingAudioItem);
    }
}
