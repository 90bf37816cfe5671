// Stand-in for the Microsoft PlayReady SDK v2 (com.microsoft.playready2, not served): one stream of
// the media. A selection change is marked with setShouldBeSelected and takes effect when the
// description is given to updateMediaSelection. Its fragments are those of the quality level played.
package com.microsoft.playready2;

import java.util.List;

public class MediaStream {

    private final String name;
    private final MediaInfo mediaInfo;
    private volatile boolean currentlySelected;
    private volatile boolean shouldBeSelected;
    private final List<FragmentInfo> fragments;

    MediaStream(String name, MediaInfo mediaInfo, boolean selected, List<FragmentInfo> fragments) {
        this.name = name;
        this.mediaInfo = mediaInfo;
        this.currentlySelected = selected;
        this.shouldBeSelected = selected;
        this.fragments = fragments;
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

    /**
     * The selection marked for the next updateMediaSelection.
     */
    public boolean shouldBeSelected() {
        return shouldBeSelected;
    }

    List<FragmentInfo> fragments() {
        return fragments;
    }

    void applySelection() {
        currentlySelected = shouldBeSelected;
    }
}
