// Stand-in for the ExoPlayer v1 library (com.google.android.exoplayer.text, not served): receives
// the subtitle cues of the moment.
package com.google.android.exoplayer.text;

import java.util.List;

public interface TextRenderer {

    void onCues(List<Cue> cues);
}
