// Stand-in for the ExoPlayer v1 library (com.google.android.exoplayer, not served): the format of
// one track of a source, as read from its manifest or container.
package com.google.android.exoplayer;

public final class MediaFormat {

    public static final int NO_VALUE = -1;

    public final String trackId;
    public final String mimeType;
    public final int bitrate;
    public final long durationUs;
    public final int width;
    public final int height;
    /** ISO 639 code, or null when the stream declares none. */
    public final String language;

    public MediaFormat(String trackId, String mimeType, int bitrate, long durationUs, int width,
            int height, String language) {
        this.trackId = trackId;
        this.mimeType = mimeType;
        this.bitrate = bitrate;
        this.durationUs = durationUs;
        this.width = width;
        this.height = height;
        this.language = language;
    }

    @Override
    public String toString() {
        return "MediaFormat(" + trackId + ", " + mimeType + ", " + bitrate + ", " + width + "x" + height
                + ", " + language + ", " + durationUs + ")";
    }
}
