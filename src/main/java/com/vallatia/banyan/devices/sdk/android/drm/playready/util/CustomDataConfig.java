/*
 * Plain holder for the fields that LicenseUtil parses from a custom-data string, together with the
 * raw string and its signature.
 */
package com.vallatia.banyan.devices.sdk.android.drm.playready.util;

/**
 * Encapsulates all the metadata from the Playready CustomData element or the headers.
 *
 */
public class CustomDataConfig {
    /**
     * LicenseUtil.getConfigData presets this to -1 after the XML parses, while
     * getConfigDataFromHeaders leaves the int default of 0 when no resumePoint pair is present.
     */
    private int resumePoint;
    private int heartbeatIntervalSeconds;
    private String deviceIdHash;
    /**
     * The parsers set this false only for the exact value "False"; any other value, "false"
     * included, sets it true.
     */
    private boolean personalisationServicesEnabled;
    /**
     * The whole unsplit custom-data string, which LicenseUtil.validateSignature passes to the
     * verifier.
     */
    private String customData;
    /**
     * Taken from the "signature" pair and checked against customData by the verifier.
     */
    private String signature;

    public int getResumePoint() {
        return resumePoint;
    }

    public void setResumePoint(int resumePoint) {
        this.resumePoint = resumePoint;
    }

    public int getHeartbeatIntervalSeconds() {
        return heartbeatIntervalSeconds;
    }

    public void setHeartbeatIntervalSeconds(int heartbeatIntervalSeconds) {
        this.heartbeatIntervalSeconds = heartbeatIntervalSeconds;
    }

    public String getDeviceIdHash() {
        return deviceIdHash;
    }

    public void setDeviceIdHash(String deviceIdHash) {
        this.deviceIdHash = deviceIdHash;
    }

    public boolean isPersonalisationServicesEnabled() {
        return personalisationServicesEnabled;
    }

    public void setPersonalisationServicesEnabled(boolean personalisationServicesEnabled) {
        this.personalisationServicesEnabled = personalisationServicesEnabled;
    }

    public String getCustomData() {
        return customData;
    }

    public void setCustomData(String customData) {
        this.customData = customData;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }
}
