/*
 * Plain holder for one download-manager request: its action, manifest and manifest ID, status,
 * Wi-Fi preference and max active bundle count.
 */
package com.vallatia.banyan.devices.sdk.android.dm.service;

public class Request {

    private String action;
    private String manifestId;
    private String manifest;
    private String status;
    private boolean wifiUserPreference;
    /**
     * Defaults to one bundle downloading at a time when it is never set.
     */
    private int maxActiveBundle = 1;

    /**
     * Equality rests only on manifestId, so two requests for the same manifest are equal whatever
     * their action or status, and collections treat them as one entry.
     */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Request)) {
            return false;
        }
        Request other = (Request) o;

     
       return other.getManifestId().equals(this.getManifestId());

    }

    /**
     * Kept consistent with equals by hashing the same field. Both dereference manifestId, so it
     * must be set before a Request is compared or hashed.
     */
    @Override
    public int hashCode() {
        return manifestId.hashCode();
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getManifestId() {
        return manifestId;
    }

    public void setManifestId(String manifestId) {
        this.manifestId = manifestId;
    }

    public String getManifest() {
        return manifest;
    }

    public void setManifest(String manifest) {
        this.manifest = manifest;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public boolean isWifiUserPreference() {
        return wifiUserPreference;
    }

    public void setWifiUserPreference(boolean wifiUserPreference) {
        this.wifiUserPreference = wifiUserPreference;
    }

    public int getMaxActiveBundle() {
        return maxActiveBundle;
    }

    public void setMaxActiveBundle(int maxActiveBundle) {
        this.maxActiveBundle = maxActiveBundle;
    }
}
