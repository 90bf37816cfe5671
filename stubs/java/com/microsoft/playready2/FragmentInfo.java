// Stand-in for the Microsoft PlayReady SDK v2 (com.microsoft.playready2, not served): one fragment
// of a stream, as its manifest lists it: start and duration in microseconds of media time.
package com.microsoft.playready2;

public class FragmentInfo {

    private final long startTimeUs;
    private final long durationUs;
    private final String url;

    FragmentInfo(long startTimeUs, long durationUs, String url) {
        this.startTimeUs = startTimeUs;
        this.durationUs = durationUs;
        this.url = url;
    }

    public long getStartTime() {
        return startTimeUs;
    }

    public long getDuration() {
        return durationUs;
    }

    String url() {
        return url;
    }
}
