// Stand-in for the Microsoft PlayReady SDK v1 (com.microsoft.playready, not served): entry point
// that gives a factory for a context. The v1 stand-in runs on the v2 stand-in: its players and
// acquirers wrap v2 ones, and share its licence store.
package com.microsoft.playready;

import android.content.Context;

public final class PlayReadySuperFactory {

    private PlayReadySuperFactory() {
    }

    public static IPlayReadyFactory createFactory(Context context) {
        final com.microsoft.playready2.IPlayReadyFactory factory = com.microsoft.playready2.PlayReadySuperFactory.createFactory(context);
        return new IPlayReadyFactory() {
            @Override
            public PRMediaPlayer createPRMediaPlayer() {
                return new PRMediaPlayer(factory.createPRMediaPlayer());
            }

            @Override
            public ILicenseAcquirer createLicenseAcquirer() {
                return new LicenseAcquirer(factory.createLicenseAcquirer());
            }
        };
    }
}
