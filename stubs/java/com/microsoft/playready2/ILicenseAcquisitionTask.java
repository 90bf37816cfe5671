// Stand-in for the Microsoft PlayReady SDK v2 (com.microsoft.playready2, not served): one licence
// acquisition running in the background.
package com.microsoft.playready2;

public interface ILicenseAcquisitionTask {

    /**
     * A listener added after the task has finished is told at once.
     */
    void addLicenseAcquirerListener(ILicenseAcquirerListener listener);
}
