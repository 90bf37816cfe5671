// Stand-in for the Microsoft PlayReady SDK v1 (com.microsoft.playready, not served): the plugin
// base that keeps the licence server override and the challenge custom data; the request itself is
// left to the subclass.
package com.microsoft.playready;

public abstract class SimpleLicenseAcquisitionPlugin extends com.microsoft.playready2.SimpleLicenseAcquisitionPlugin
        implements ILicenseAcquisitionPlugin {
}
