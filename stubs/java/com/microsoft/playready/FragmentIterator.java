// Stand-in for the Microsoft PlayReady SDK v1 (com.microsoft.playready, not served): walks the
// fragments of one stream in time order, over the v2 iterator.
package com.microsoft.playready;

public class FragmentIterator {

    private final com.microsoft.playready2.FragmentIterator iterator;

    FragmentIterator(com.microsoft.playready2.FragmentIterator iterator) {
        this.iterator = iterator;
    }

    public boolean isValid() {
        return iterator.isValid();
    }

    public boolean next() {
        return iterator.next();
    }

    com.microsoft.playready2.FragmentIterator v2() {
        return iterator;
    }
}
