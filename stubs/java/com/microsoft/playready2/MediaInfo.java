// Stand-in for the Microsoft PlayReady SDK v2 (com.microsoft.playready2, not served): what a stream
// carries: its type, language and the bitrate and FourCC (and, for video, the size) of the quality
// level the player plays.
package com.microsoft.playready2;

public class MediaInfo {

    public enum MediaType {
        VIDEO, AUDIO, TEXT, UNKNOWN
    }

    private final MediaType type;
    private final String language;
    private final long bitrate;
    private final VideoInfo videoInfo;
    private final String fourCC;

    MediaInfo(MediaType type, String language, long bitrate, VideoInfo videoInfo, String fourCC) {
        this.type = type;
        this.language = language;
        this.bitrate = bitrate;
        this.videoInfo = videoInfo;
        this.fourCC = fourCC;
    }

    /**
     * The codec of the quality level (e.g. H264, AACL, TTML), or null when the manifest names none.
     */
    public String getFourCC() {
        return fourCC;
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
