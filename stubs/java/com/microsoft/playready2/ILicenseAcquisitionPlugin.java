// Stand-in for the Microsoft PlayReady SDK v2 (com.microsoft.playready2, not served): the
// application's side of a licence acquisition: custom data for the challenge, the domain, and the
// request that carries the challenge to the licence server.
package com.microsoft.playready2;

public interface ILicenseAcquisitionPlugin {

    String getChallengeCustomData();

    /**
     * The id of the domain this device has joined, or null when it has joined none.
     */
    String getCurrentDomainInfo();

    /**
     * Sends the challenge to the licence server and returns the server's response.
     */
    byte[] doLicenseRequest(byte[] challenge, String licenseServerUri) throws Exception;
}
