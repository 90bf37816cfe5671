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
}
