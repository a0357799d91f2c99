/*
 * Stand-in for ExoPlayer 2's com.google.android.exoplayer2.ExoPlayerFactory (not served by the registries
 * here): makes the player.
 */
package com.google.android.exoplayer2;

import android.content.Context;

import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;

public final class ExoPlayerFactory {
    public static SimpleExoPlayer newSimpleInstance(Context context, DefaultTrackSelector trackSelector) {
        return new SimpleExoPlayer();
    }
}
