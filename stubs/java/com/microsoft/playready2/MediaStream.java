// Stand-in for the Microsoft PlayReady SDK v2 (com.microsoft.playready2, not served): one stream of
// the media. A selection change is marked with setShouldBeSelected and takes effect when the
// description is given to updateMediaSelection.
package com.microsoft.playready2;

public class MediaStream {

    private final String name;
    private final MediaInfo mediaInfo;
    private volatile boolean currentlySelected;
    private volatile boolean shouldBeSelected;

    MediaStream(String name, MediaInfo mediaInfo, boolean selected) {
        this.name = name;
        this.mediaInfo = mediaInfo;
        this.currentlySelected = selected;
        this.shouldBeSelected = selected;
    }

    public String getName() {
        return name;
    }

    public MediaInfo getMediaInfo() {
        return mediaInfo;
    }

    public String getLanguage() {
        return mediaInfo.getLanguage();
    }

    public boolean isCurrentlySelected() {
        return currentlySelected;
    }

    public void setShouldBeSelected(boolean select) {
        this.shouldBeSelected = select;
    }

    boolean shouldBeSelected() {
        return shouldBeSelected;
    }

    void applySelection() {
        currentlySelected = shouldBeSelected;
    }
}
