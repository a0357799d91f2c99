/*
 * Stand-in for ExoPlayer 2's com.google.android.exoplayer2.upstream.DefaultDataSourceFactory (not served by
 * the registries here): opens a uri (file, content, asset or http) in android.media.MediaPlayer, sending
 * the user agent with http requests.
 */
package com.google.android.exoplayer2.upstream;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;

import java.io.IOException;
import java.util.Collections;

public class DefaultDataSourceFactory {
    private final Context context;
    private final String userAgent;

    public DefaultDataSourceFactory(Context context, String userAgent) {
        this.context = context.getApplicationContext();
        this.userAgent = userAgent;
    }

    /** Used by ProgressiveMediaSource: gives the uri to the player. */
    public void setDataSource(MediaPlayer mediaPlayer, Uri uri) throws IOException {
        // ExoPlayer's factory has no such method; it creates DataSources instead.
        mediaPlayer.setDataSource(context, uri, Collections.singletonMap("User-Agent", userAgent));
    }
}
