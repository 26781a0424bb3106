package com.taltatec.itzylyrics;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

/**
 * Abstract base class for behavior used in InterstitialHelper subclasses.
 */
public abstract class InterstitialHelperBase {

	boolean enabled = true;

	/**
	 * Holds the caller's action between show() and the close or fail callbacks; it is cleared
	 * after running, so it runs at most once.
	 */
	private Runnable pendingAction;

	static Context appContext;
	static LocalBroadcastManager localBroadcastManager;
	static AudioServiceReceiver audioReceiver;
	static boolean awaitingAudioItem;
	static AudioItem pendingAudioItem;

	/**
	 * Indicates if an ad is loaded.
	 * @return true if an ad can be displayed, otherwise false.
	 */
	protected abstract boolean isAdLoaded();

	/**
	 * Starts loading an ad.
	 */
	protected abstract void loadAd();

	/**
	 * This can be overridden by subclasses to provide custom behavior when an ad is prepared.
	 * @param activity the activity being displayed
	 */
	protected void onAdPrepared(Activity activity){}

	/**
	 * This function is used to actually display an ad.
	 * @param activity the activity being displayed
	 * @return true if the ad was successfully shown; otherwise false
	 */
	protected abstract boolean showAd(Activity activity);

	/**
	 * This can be overridden by subclasses to provide custom behavior when an ad is shown.
	 * @param activity the activity being displayed
	 */
	protected void onAdShown(Activity activity){}

	/**
	 * Determines when the pending action, if any, should run.
	 * @return a value indicating when the pending action should run.
	 */
	protected abstract AdDisplayTiming getDisplayTiming();

	/**
	 * This function returns an ad placement name that can be used
	 * to differentiate between multiple interstitial ad configurations.
	 */
	public String getPlacementName(){
		return "developer_forgot_about_this_one";
	}

	/**
	 * Indicates if this interstitial ad helper is enabled.
	 */
	protected abstract boolean isAdEnabled();

	protected abstract boolean canShowAd(Activity activity);

	protected void onAdDismissed() {}

	/**
	 * Displays an interstitial ad.  The pending action runs before or after
	 * showing the ad, or when the ad is closed, depending on getDisplayTiming();
	 * it also runs if the ad could not be shown.
	 * @param activity the activity being displayed
	 * @param pendingAction the action to run around showing the ad
	 * @return returns true if the ad was successfully presented
	 */
	public final boolean show(Activity activity, Runnable pendingAction){
		// An earlier action that has not yet run is replaced without being run.
		this.pendingAction = pendingAction;

		// With RUN_BEFORE_SHOWING the action runs even if showAd then fails.
		if(getDisplayTiming() == AdDisplayTiming.RUN_BEFORE_SHOWING){
			runPendingAction();
			AdBannerHelper.onInterstitialDone();
		}

		boolean success = showAd(activity);

		// A failed show runs the action whatever the timing, so the caller's action is not lost.
		// After RUN_BEFORE_SHOWING the action is already cleared, but onInterstitialDone is called
		// again.
		if(!success ||
				getDisplayTiming() == AdDisplayTiming.RUN_AFTER_SHOWING){
			runPendingAction();
			AdBannerHelper.onInterstitialDone();
		}
		return success;
	}

	private void runPendingAction(){
		if(pendingAction != null) {
			pendingAction.run();
			pendingAction = null;
		}
	}

	/**
	 * This function can be called by subclasses when the ad is closed.
	 */
	protected final void onAdClosed(){
		// Other timings have already run the action in show(); onInterstitialDone is called in
		// every case.
		if(getDisplayTiming() == AdDisplayTiming.RUN_ON_CLOSED ||
				getDisplayTiming() == AdDisplayTiming.RUN_ON_CLOSED_OR_FAILED) {
			runPendingAction();
		}
		AdBannerHelper.onInterstitialDone();
	}

	/**
	 * This function can be called by subclasses when the ad fails.
	 */
	protected final void onAdClosedOrFailed(){
		// Only RUN_ON_CLOSED_OR_FAILED runs the action on failure.
		if(getDisplayTiming() == AdDisplayTiming.RUN_ON_CLOSED_OR_FAILED)
			runPendingAction();
		AdBannerHelper.onInterstitialDone();
	}

	public static class AudioServiceReceiver extends BroadcastReceiver {
		/* (non-Javadoc)
		 * @see android.content.BroadcastReceiver#onReceive(android.content.Context, android.content.Intent)
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent == null) return;
			String action = intent.getAction();
			if ("".equals(action)) {
				// Enum valueOf throws if the extra is missing or names no constant.
				AudioPlayer.PlaybackState state = AudioPlayer.PlaybackState.valueOf(
						intent.getStringExtra(""));
				switch (state) {
				case Playing:
				case Preparing:
				case Stopped:
					break;
				case Paused:
					// Only the first Paused broadcast after the flag is set captures an item; the
					// flag is then cleared.
					if (awaitingAudioItem) {
						pendingAudioItem = (AudioItem)intent.getParcelableExtra("");
						awaitingAudioItem = false;
					}
					break;
				}
			}
		}
	}
}
