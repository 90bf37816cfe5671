// Stand-in for the Microsoft PlayReady SDK v1 (com.microsoft.playready, not served): told when a
// licence task has finished, whether it succeeded or failed.
package com.microsoft.playready;

public interface ILicenseAcquirerListener {

    void onAcquireLicenseCompleted(ILicenseAcquisitionTask task);
}
