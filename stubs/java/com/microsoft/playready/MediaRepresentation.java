// Stand-in for the Microsoft PlayReady SDK v1 (com.microsoft.playready, not served): the
// representation (quality level) a stream plays.
package com.microsoft.playready;

public class MediaRepresentation {

    private final MediaStream parentStream;
    private final long bitRate;

    MediaRepresentation(MediaStream parentStream, long bitRate) {
        this.parentStream = parentStream;
        this.bitRate = bitRate;
    }

    public MediaStream getParentStream() {
        return parentStream;
    }

    public long getBitRate() {
        return bitRate;
    }

    /**
     * The language of the stream, or null when the manifest gives none.
     */
    public String getLanguage() {
        return parentStream.v2().getMediaInfo().getLanguage();
    }

    /**
     * The codec of the quality level (e.g. H264, AACL, TTML), or null when the manifest names none.
     */
    public String getFourCC() {
        return parentStream.v2().getMediaInfo().getFourCC();
    }
}
