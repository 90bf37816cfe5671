// Stand-in for the Microsoft PlayReady SDK v1 (com.microsoft.playready, not served): one licence
// acquisition running in the background.
package com.microsoft.playready;

public interface ILicenseAcquisitionTask {

    /**
     * A listener added after the task has finished is told at once.
     */
    void addLicenseAcquirerListener(ILicenseAcquirerListener listener);
}
