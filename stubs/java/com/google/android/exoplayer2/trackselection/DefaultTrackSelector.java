/*
 * Stand-in for ExoPlayer 2's com.google.android.exoplayer2.trackselection.DefaultTrackSelector (not served
 * by the registries here). Nothing to choose: android.media.MediaPlayer picks the tracks itself.
 */
package com.google.android.exoplayer2.trackselection;

public class DefaultTrackSelector {
}
