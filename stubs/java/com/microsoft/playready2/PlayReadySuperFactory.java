// Stand-in for the Microsoft PlayReady SDK v2 (com.microsoft.playready2, not served): entry point
// that gives a factory for a context.
package com.microsoft.playready2;

import android.content.Context;

public final class PlayReadySuperFactory {

    private PlayReadySuperFactory() {
    }

    public static IPlayReadyFactory createFactory(Context context) {
        return new PlayReadyFactory(context);
    }
}
