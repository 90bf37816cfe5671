// Stand-in for the ExoPlayer v1 library (com.google.android.exoplayer, not served): the error a
// player reports to its listeners; its cause is what failed (e.g. the IOException of a source or
// of a DRM key request).
package com.google.android.exoplayer;

public final class ExoPlaybackException extends Exception {

    public ExoPlaybackException(String message) {
        super(message);
    }

    public ExoPlaybackException(Throwable cause) {
        super(cause);
    }
}
