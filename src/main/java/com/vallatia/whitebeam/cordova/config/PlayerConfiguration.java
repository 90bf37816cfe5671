/*
 * Gson-mapped holder for player settings read from JSON. The upper-case keys in the
 * @SerializedName annotations, not the field names, are what the JSON must contain. The getters
 * and setters only store and return values and check nothing. A key missing from the input leaves
 * its field at the Java default: null for the strings and false for the booleans.
 */
package com.vallatia.whitebeam.cordova.config;

import com.google.gson.annotations.SerializedName;

public class PlayerConfiguration {

    /**
     * Renaming this field is harmless, but changing the annotation value changes the JSON key that
     * has to match.
     */
    @SerializedName("SIGNATURE_PUBLIC_KEY")
    private String signaturePublicKey;

    @SerializedName("SIGNATURE_PUBLIC_TAG")
    private String signaturePublicTag;

    @SerializedName("EXTERNAL_API_VERSION")
    private String externalAPIVersion;

    /**
     * This is false unless the JSON supplies true, so input without the key turns the option off.
     */
    @SerializedName("VERIFY_SIGNATURES")
    private boolean verifySignatures;

    /**
     * Like the flag above, this falls back to false when the key is absent or a setter never runs.
     */
    @SerializedName("DISABLE_ROOTED_PLAYBACK")
    private boolean disableRootedPlayback;

    public String getSignaturePublicKey() {
        return signaturePublicKey;
    }

    public void setSignaturePublicKey(String signaturePublicKey) {
        this.signaturePublicKey = signaturePublicKey;
    }

    public String getSignaturePublicTag() {
        return signaturePublicTag;
    }

    public void setSignaturePublicTag(String signaturePublicTag) {
        this.signaturePublicTag = signaturePublicTag;
    }

    public String getExternalAPIVersion() {
        return externalAPIVersion;
    }

    public void setExternalAPIVersion(String externalAPIVersion) {
        this.externalAPIVersion = externalAPIVersion;
    }

    public boolean isVerifySignatures() {
        return verifySignatures;
    }

    public void setVerifySignatures(boolean verifySignatures) {
        this.verifySignatures = verifySignatures;
    }

    public boolean isDisableRootedPlayback() {
        return disableRootedPlayback;
    }

    public void setDisableRootedPlayback(boolean disableRootedPlayback) {
        this.disableRootedPlayback = disableRootedPlayback;
    }
}
