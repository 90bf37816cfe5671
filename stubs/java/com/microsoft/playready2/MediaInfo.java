// Stand-in for the Microsoft PlayReady SDK v2 (com.microsoft.playready2, not served): what a stream
// carries: its type, language and the bitrate (and, for video, the size) of the quality level the
// player plays.
package com.microsoft.playready2;

public class MediaInfo {

    public enum MediaType {
        VIDEO, AUDIO, TEXT, UNKNOWN
    }

    private final MediaType type;
    private final String language;
    private final long bitrate;
    private final VideoInfo videoInfo;

    MediaInfo(MediaType type, String language, long bitrate, VideoInfo videoInfo) {
        this.type = type;
        this.language = language;
        this.bitrate = bitrate;
        this.videoInfo = videoInfo;
    }

    public MediaType getType() {
        return type;
    }

    public String getLanguage() {
        return language;
    }

    public long getBitrate() {
        return bitrate;
    }

    /**
     * Null unless the stream is video.
     */
    public VideoInfo getVideoInfo() {
        return videoInfo;
    }
}
