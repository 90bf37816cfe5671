// Stand-in for the ExoPlayer v1 library (com.google.android.exoplayer, not served): a renderer
// slot of the player, rendering the tracks of one type (video, audio or text) that its
// SampleSource holds, behind a DRM session when it is given one. It decodes nothing; it is told
// of the position while the player plays.
package com.google.android.exoplayer;

import com.google.android.exoplayer.drm.StreamingDrmSessionManager;

public class TrackRenderer {

    public static final int TRACK_TYPE_VIDEO = 0;
    public static final int TRACK_TYPE_AUDIO = 1;
    public static final int TRACK_TYPE_TEXT = 2;

    private final SampleSource source;
    private final int trackType;
    private final StreamingDrmSessionManager drmSessionManager;

    public TrackRenderer(SampleSource source, int trackType) {
        this(source, trackType, null);
    }

    public TrackRenderer(SampleSource source, int trackType,
            StreamingDrmSessionManager drmSessionManager) {
        this.source = source;
        this.trackType = trackType;
        this.drmSessionManager = drmSessionManager;
    }

    SampleSource getSource() {
        return source;
    }

    StreamingDrmSessionManager getDrmSessionManager() {
        return drmSessionManager;
    }

    int getTrackCount() {
        return source.isPrepared() ? source.getTrackCount(trackType) : 0;
    }

    MediaFormat getFormat(int track) {
        return source.getFormat(trackType, track);
    }

    /** The document holding the whole of a track (e.g. a TTML file), or null. */
    protected String getTrackDocumentUrl(int track) {
        return track >= 0 && track < getTrackCount() ? source.getDocumentUrl(getFormat(track)) : null;
    }

    /** Told of the position while the player plays, with the track selected for this renderer. */
    protected void onPosition(long positionMs, int selectedTrack) {
    }
}
