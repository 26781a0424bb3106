/*
 * Returned by an interstitial helper's getDisplayTiming to pick one of four moments.
 */
package com.taltatec.itzylyrics;

/** When the action pending on an interstitial ad runs. */
public enum AdDisplayTiming {
    RUN_BEFORE_SHOWING,
    RUN_AFTER_SHOWING,
    RUN_ON_CLOSED,
    RUN_ON_CLOSED_OR_FAILED
}
