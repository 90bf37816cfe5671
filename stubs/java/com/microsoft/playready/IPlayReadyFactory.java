// Stand-in for the Microsoft PlayReady SDK v1 (com.microsoft.playready, not served): the factory of
// players and licence acquirers.
package com.microsoft.playready;

public interface IPlayReadyFactory {

    PRMediaPlayer createPRMediaPlayer();

    ILicenseAcquirer createLicenseAcquirer();
}
