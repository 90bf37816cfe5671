// Stand-in for the Microsoft PlayReady SDK v2 (com.microsoft.playready2, not served): the plugin
// base that keeps the licence server override and the challenge custom data. The request itself is
// left to the subclass.
package com.microsoft.playready2;

import java.net.MalformedURLException;
import java.net.URL;

public abstract class SimpleLicenseAcquisitionPlugin implements ILicenseAcquisitionPlugin {

    private String licenseServerUriOverride;
    private String challengeCustomData;

    /**
     * Null clears the override; anything else must be a URL.
     */
    public void setLicenseServerUriOverride(String uri) throws MalformedURLException {
        if (uri != null) {
            new URL(uri);
        }
        this.licenseServerUriOverride = uri;
    }

    public String getLicenseServerUriOverride() {
        return licenseServerUriOverride;
    }

    public void setChallengeCustomData(String customData) {
        this.challengeCustomData = customData;
    }

    @Override
    public String getChallengeCustomData() {
        return challengeCustomData;
    }

    @Override
    public String getCurrentDomainInfo() {
        return null;
    }
}
