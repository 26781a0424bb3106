/*
 * Holds only the enum of the four playback states that the player reports.
 */
package com.taltatec.itzylyrics;

/** The audio player, as far as its broadcasts are read. */
public class AudioPlayer {
    public enum PlaybackState {
        Playing, Preparing, Paused, Stopped
    }
}
