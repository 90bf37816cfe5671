/*
 * Exposes the static WBSignatureVerifier through the SDK's SignatureVerifierI interface,
 * forwarding every argument and exception unchanged. Instances hold no state, so keys added
 * through any instance are shared with all others and with direct static callers, and serializing
 * an instance carries no keys.
 */
package com.vallatia.whitebeam.cordova;

import com.vallatia.banyan.devices.sdk.android.drm.player.SignatureVerifierI;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;

public class SignatureVerifierConnector implements SignatureVerifierI, Serializable{
    private static final long serialVersionUID = 1L;

    @Override
    public void addPublicKeyWithTag(String sKey, String tag) throws  InvalidKeyException, InvalidKeySpecException, NoSuchAlgorithmException, SignatureException, UnsupportedEncodingException{
        // Parses the key and appends it to the shared static list; adding the same key again
        // appends a second entry.
        WBSignatureVerifier.addPublicKeyWithTag(sKey,tag);
    }

    @Override
    public boolean verifyMessageWithSignature(String sMessage, String sSignature) throws InvalidKeyException, NoSuchAlgorithmException, SignatureException, UnsupportedEncodingException {
        return WBSignatureVerifier.verifyMessageWithSignature(sMessage,sSignature);
    }

    @Override
    public boolean verifyCustomDataWithSignature(String sCustomData, String sSignature, String requestedAt) throws InvalidKeyException, NoSuchAlgorithmException, SignatureException, UnsupportedEncodingException {
        return WBSignatureVerifier.verifyCustomDataWithSignature(sCustomData,sSignature,requestedAt);
    }
}
