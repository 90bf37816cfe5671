// Stand-in for the Microsoft PlayReady SDK v2 (com.microsoft.playready2, not served): the factory
// of players and licence acquirers.
package com.microsoft.playready2;

public interface IPlayReadyFactory {

    PRMediaPlayer createPRMediaPlayer();

    ILicenseAcquirer createLicenseAcquirer();
}
