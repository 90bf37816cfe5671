// Stand-in for the Microsoft PlayReady SDK v2 (com.microsoft.playready2, not served): acquires,
// through the plugin set on it, and deletes licences.
package com.microsoft.playready2;

public interface ILicenseAcquirer {

    void setLicenseAcquisitionPlugin(ILicenseAcquisitionPlugin plugin);

    ILicenseAcquisitionTask acquireLicense(String keyId64);

    void deleteLicense(String keyId64);
}
