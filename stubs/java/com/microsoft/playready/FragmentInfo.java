// Stand-in for the Microsoft PlayReady SDK v1 (com.microsoft.playready, not served): one fragment of
// a stream: start and duration in microseconds of media time.
package com.microsoft.playready;

public class FragmentInfo {

    private final com.microsoft.playready2.FragmentInfo info;

    FragmentInfo(com.microsoft.playready2.FragmentInfo info) {
        this.info = info;
    }

    public long getStartTime() {
        return info.getStartTime();
    }

    public long getDuration() {
        return info.getDuration();
    }
}
