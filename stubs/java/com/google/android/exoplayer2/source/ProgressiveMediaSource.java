/*
 * Stand-in for ExoPlayer 2's com.google.android.exoplayer2.source.ProgressiveMediaSource (not served by the
 * registries here): one media file at a uri, read through its data source factory.
 */
package com.google.android.exoplayer2.source;

import android.media.MediaPlayer;
import android.net.Uri;

import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;

import java.io.IOException;

public final class ProgressiveMediaSource {
    private final DefaultDataSourceFactory dataSourceFactory;
    private final Uri uri;

    private ProgressiveMediaSource(DefaultDataSourceFactory dataSourceFactory, Uri uri) {
        this.dataSourceFactory = dataSourceFactory;
        this.uri = uri;
    }

    /** Used by SimpleExoPlayer: gives this media to the player. */
    public void setDataSource(MediaPlayer mediaPlayer) throws IOException {
        dataSourceFactory.setDataSource(mediaPlayer, uri);
    }

    public static final class Factory {
        private final DefaultDataSourceFactory dataSourceFactory;

        public Factory(DefaultDataSourceFactory dataSourceFactory) {
            this.dataSourceFactory = dataSourceFactory;
        }

        public ProgressiveMediaSource createMediaSource(Uri uri) {
            return new ProgressiveMediaSource(dataSourceFactory, uri);
        }
    }
}
