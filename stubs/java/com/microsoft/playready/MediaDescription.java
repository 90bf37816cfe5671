// Stand-in for the Microsoft PlayReady SDK v1 (com.microsoft.playready, not served): the streams of
// the media, over the v2 description.
package com.microsoft.playready;

import java.util.ArrayList;
import java.util.List;

public class MediaDescription {

    private final com.microsoft.playready2.MediaDescription description;
    private final List<MediaStream> streams = new ArrayList<>();

    MediaDescription(com.microsoft.playready2.MediaDescription description) {
        this.description = description;
        for (int i = 0; i < description.getStreamCount(); i++) {
            streams.add(new MediaStream(description.getStreamAt(i)));
        }
    }

    public int getStreamCount() {
        return streams.size();
    }

    public MediaStream getStreamAt(int index) {
        return streams.get(index);
    }

    com.microsoft.playready2.MediaDescription v2() {
        return description;
    }
}
