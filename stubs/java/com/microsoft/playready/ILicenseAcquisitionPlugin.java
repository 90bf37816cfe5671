// Stand-in for the Microsoft PlayReady SDK v1 (com.microsoft.playready, not served): the
// application's side of a licence acquisition; the same three calls as the v2 plugin (custom data,
// domain, doLicenseRequest), which the v2 core makes.
package com.microsoft.playready;

public interface ILicenseAcquisitionPlugin extends com.microsoft.playready2.ILicenseAcquisitionPlugin {
}
