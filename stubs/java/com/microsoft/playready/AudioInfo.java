// Stand-in for the Microsoft PlayReady SDK v1 (com.microsoft.playready, not served): the
// representation of an audio stream, with its language.
package com.microsoft.playready;

public class AudioInfo extends MediaRepresentation {

    private final String language;

    AudioInfo(MediaStream parentStream, long bitRate, String language) {
        super(parentStream, bitRate);
        this.language = language;
    }

    public String getLanguage() {
        return language;
    }
}
