// Stand-in for the ExoPlayer v1 library (com.google.android.exoplayer, not served): thrown when a
// live source is asked for a position that has left its window.
package com.google.android.exoplayer;

import java.io.IOException;

public final class BehindLiveWindowException extends IOException {

    public BehindLiveWindowException() {
        super();
    }

    public BehindLiveWindowException(String message) {
        super(message);
    }
}
