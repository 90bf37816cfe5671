// Stand-in for the Microsoft PlayReady SDK v1 (com.microsoft.playready, not served): acquires,
// through the plugin set on it, and deletes licences.
package com.microsoft.playready;

public interface ILicenseAcquirer {

    void setLicenseAcquisitionPlugin(ILicenseAcquisitionPlugin plugin);

    ILicenseAcquisitionTask acquireLicense(String keyId64);

    void deleteLicense(String keyId64);
}
