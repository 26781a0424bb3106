/*
 * Has one value, NONE, so every caller passes the same placement.
 */
package com.taltatec.itzylyrics.ads;

/** Where a banner ad is placed on a screen. */
public enum AdPlacement {
    NONE
}
