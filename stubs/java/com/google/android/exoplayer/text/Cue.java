// Stand-in for the ExoPlayer v1 library (com.google.android.exoplayer.text, not served): one
// subtitle cue.
package com.google.android.exoplayer.text;

public class Cue {

    public final CharSequence text;

    public Cue(CharSequence text) {
        this.text = text;
    }
}
