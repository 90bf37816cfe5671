/*
 * Runs one license acquisition as a Callable. It builds a challenge for the key id with f and the
 * plugin's custom data and domain info, then sends the challenge through plugin.doLicenseRequest.
 * It hands the response to f and returns the string from playReady.e, which may be null.
 */
package com.microsoft.playready2;

import java.util.concurrent.Callable;

final class LicenseAcquisitionCallable implements Callable {
    private String keyId = null;
    private ILicenseAcquisitionPlugin plugin = null;
    private PlayReadyFactory factory = null;

    public LicenseAcquisitionCallable(PlayReadyFactory drmFactory, ILicenseAcquisitionPlugin thePlugin, String keyId64) {
        this.factory = drmFactory;
        this.plugin = thePlugin;
        this.keyId = keyId64;
    }

    @Override
    public Object call() throws Exception {
        return fetchLicense();
    }

    private String fetchLicense() throws Exception {
        DrmException exceptionToThrow = null;
        f playReady = new f(this.factory);
        // Thread.interrupted clears the flag, and the checks let a cancelled task stop before each
        // slow step: building the challenge, the network request and processing.
        if (Thread.interrupted()) {
            throw new InterruptedException();
        }
        String customDataStr = this.plugin.getChallengeCustomData();
        f.a challenge = playReady.a(this.keyId, customDataStr, this.plugin.getCurrentDomainInfo());
        if (Thread.interrupted()) {
            throw new InterruptedException();
        }
        byte[] license = this.plugin.doLicenseRequest(challenge.a(), challenge.b());
        if (Thread.interrupted()) {
            throw new InterruptedException();
        }
        String customData = null;
        try {
            // A failure here is held back so that playReady.a(license) still runs; if that call
            // also fails, its exception wins, wrapped with customData when one was obtained.
            customData = playReady.e(license);
        } catch (DrmException e) {
            exceptionToThrow = e;
        }
        try {
            playReady.a(license);
        } catch (DrmException e) {
            if (customData != null) {
                throw new DrmExceptionWithCustomData(e, customData);
            }
            throw e;
        }
        if (exceptionToThrow != null) {
            throw exceptionToThrow;
        }
        return customData;
    }
}
