package com.vallatia.banyan.devices.sdk.android.drm.player;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;

/**
 * SignatureVerifier Interface
 */
public interface SignatureVerifierI {
    /**
     * Add a public key to the list of keys used for verifying digital signatures
     * @param key
     * @param tag
     * @throws InvalidKeyException
     * @throws InvalidKeySpecException
     * @throws NoSuchAlgorithmException
     * @throws SignatureException
     * @throws UnsupportedEncodingException
     */
    void addPublicKeyWithTag(String key, String tag) throws InvalidKeyException, InvalidKeySpecException, NoSuchAlgorithmException, SignatureException, UnsupportedEncodingException;

    /**
     * Verify a message with a signature
     * @param message String to be verified
     * @param signature to verify with
     * @return boolean
     * @throws InvalidKeyException
     * @throws NoSuchAlgorithmException
     * @throws SignatureException
     * @throws UnsupportedEncodingException
     */
    boolean verifyMessageWithSignature(String message, String signature) throws InvalidKeyException, NoSuchAlgorithmException, SignatureException, UnsupportedEncodingException;

    /**
     * Verify custom data with a signature and a tag
     * @param message String to be verified
     * @param signature to verify with
     * @param tag to verify with
     * @return boolean
     * @throws InvalidKeyException
     * @throws NoSuchAlgorithmException
     * @throws SignatureException
     * @throws UnsupportedEncodingException
     */
    boolean verifyCustomDataWithSignature(String message, String signature, String tag) throws InvalidKeyException, NoSuchAlgorithmException, SignatureException, UnsupportedEncodingException;
}
