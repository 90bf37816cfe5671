// Stand-in for the Microsoft PlayReady SDK v1 (com.microsoft.playready, not served): one stream of
// the media, over a v2 stream. setSelected marks a change that takes effect when the description is
// given to updateMediaSelection. A stream has one representation: the quality level the player
// plays.
package com.microsoft.playready;

import com.microsoft.playready2.MediaInfo;

public class MediaStream {

    public enum StreamType {
        VIDEO, AUDIO, TEXT, UNKNOWN
    }

    private final com.microsoft.playready2.MediaStream stream;
    private final MediaRepresentation representation;

    MediaStream(com.microsoft.playready2.MediaStream stream) {
        this.stream = stream;
        MediaInfo info = stream.getMediaInfo();
        this.representation = info.getType() == MediaInfo.MediaType.AUDIO
                ? new AudioInfo(this, info.getBitrate(), info.getLanguage())
                : new MediaRepresentation(this, info.getBitrate());
    }

    public StreamType getStreamType() {
        return StreamType.valueOf(stream.getMediaInfo().getType().name());
    }

    public String getName() {
        return stream.getName();
    }

    public MediaRepresentation getMediaRepresentationAt(int index) {
        if (index != 0) {
            throw new IndexOutOfBoundsException("Representation " + index + " of 1");
        }
        return representation;
    }

    public boolean isSelected() {
        return stream.isCurrentlySelected();
    }

    public void setSelected(boolean selected) {
        stream.setShouldBeSelected(selected);
    }

    com.microsoft.playready2.MediaStream v2() {
        return stream;
    }
}
