/*
 * Stand-in for ExoPlayer 2's com.google.android.exoplayer2.ExoPlaybackException (not served by the
 * registries here): the error handed to Player.EventListener.onPlayerError, wrapping its cause.
 */
package com.google.android.exoplayer2;

public final class ExoPlaybackException extends Exception {
    ExoPlaybackException(Throwable cause) {
        // ExoPlayer's also records an error type; this keeps only the cause.
        super(cause.getMessage(), cause);
    }
}
