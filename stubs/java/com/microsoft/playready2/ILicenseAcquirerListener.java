// Stand-in for the Microsoft PlayReady SDK v2 (com.microsoft.playready2, not served): told when a
// licence task has finished, whether it succeeded or failed.
package com.microsoft.playready2;

public interface ILicenseAcquirerListener {

    void onAcquireLicenseCompleted(ILicenseAcquisitionTask task);
}
