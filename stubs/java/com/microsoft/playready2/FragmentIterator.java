// Stand-in for the Microsoft PlayReady SDK v2 (com.microsoft.playready2, not served): walks the
// fragments of one stream in time order, from the one that holds the start time it was made for.
package com.microsoft.playready2;

import java.util.List;

public class FragmentIterator {

    private final MediaStream stream;
    private final List<FragmentInfo> fragments;
    private int index;

    FragmentIterator(MediaStream stream, long startTimeUs) {
        this.stream = stream;
        this.fragments = stream.fragments();
        int found = 0;
        for (int i = 0; i < fragments.size() && fragments.get(i).getStartTime() <= startTimeUs; i++) {
            found = i;
        }
        this.index = found;
    }

    public MediaStream getStream() {
        return stream;
    }

    /**
     * False once the iterator has passed the last fragment (or the stream has none).
     */
    public synchronized boolean isValid() {
        return index < fragments.size();
    }

    /**
     * Moves to the next fragment; false when there is none.
     */
    public synchronized boolean next() {
        if (index < fragments.size()) {
            index++;
        }
        return isValid();
    }

    public synchronized FragmentInfo getFragmentInfo() {
        if (!isValid()) {
            throw new IllegalStateException("Iterator past the last fragment");
        }
        return fragments.get(index);
    }
}
