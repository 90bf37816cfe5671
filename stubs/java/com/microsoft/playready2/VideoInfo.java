// Stand-in for the Microsoft PlayReady SDK v2 (com.microsoft.playready2, not served): the picture
// size of a video stream.
package com.microsoft.playready2;

public class VideoInfo {

    private final int width;
    private final int height;

    VideoInfo(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
