/*
 * Keeps a process-wide list of RSA public keys, each with a label, and checks SHA1-with-RSA
 * signatures against them. addPublicKeyWithTag must run at least once before any verification,
 * because the list is created only there. verifyMessageWithSignature tries keys in insertion order
 * and stops at the first match. verifyCustomDataWithSignature strips the signature parameter from
 * a query-style string and then delegates to it.
 */
package com.vallatia.whitebeam.cordova;

import android.util.Base64;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;

public class WBSignatureVerifier {
    private static final String TAG = "WBSignatureVerifier";
    private static class PublicKeyItem {

        private final PublicKey key;
        private final String tag;
        public PublicKeyItem(PublicKey aKey, String aTag) {
            this.key = aKey;
            this.tag = aTag;
        }
        public PublicKey key() { return key; }
        public String tag() { return tag; }
    }
    /**
     * Static, so shared by every caller in the process; entries are only appended, never removed
     * or deduplicated.
     */
    private static ArrayList<PublicKeyItem> keyStore = null;

    public static void addPublicKeyWithTag(String sKey, String tag) throws InvalidKeyException, InvalidKeySpecException, NoSuchAlgorithmException, SignatureException, UnsupportedEncodingException {
        if(keyStore == null) {
            keyStore = new ArrayList<PublicKeyItem>();
        }
        // Flag 0 is Base64.DEFAULT; the decoded bytes must be a DER X.509 SubjectPublicKeyInfo,
        // otherwise generatePublic throws InvalidKeySpecException and nothing is added.
        byte[] keyBytes = Base64.decode(sKey.getBytes("utf-8"),0);
        X509EncodedKeySpec spec = new X509EncodedKeySpec(keyBytes);
        KeyFactory kf = KeyFactory.getInstance("RSA");
        PublicKey key = kf.generatePublic(spec);
        keyStore.add( new PublicKeyItem(key, tag));
    }

    public static boolean verifyMessageWithSignature(String sMessage, String sSignature) throws InvalidKeyException, NoSuchAlgorithmException, SignatureException, UnsupportedEncodingException {
        boolean verified = false;
        byte[] message = sMessage.getBytes("utf-8");
        byte[] signature = Base64.decode(sSignature.getBytes("utf-8"),0);
        // An empty list yields false; a malformed signature can make verify throw
        // SignatureException, which ends the loop instead of moving on to the next key.
        for (PublicKeyItem publicKeyItem: keyStore){
            PublicKey publicKey = publicKeyItem.key();
            Log.d(TAG, "Found key: "+publicKeyItem.tag()+", algorithm: "+publicKey.getAlgorithm() + ", format: "+publicKey.getFormat());
            Signature publicSignature = Signature.getInstance("SHA1WithRSA");
            publicSignature.initVerify(publicKey);
            publicSignature.update(message);
            if(publicSignature.verify(signature)) {
                Log.d(TAG, "Verified against "+publicKeyItem.tag());
                verified = true;
                break;
            } else {
                Log.d(TAG, sMessage + " not verified against " + publicKeyItem.tag());
            }
        }
        return verified;
    }

    public static boolean verifyCustomDataWithSignature(String customData, String sSignature, String requestedAt) throws InvalidKeyException, NoSuchAlgorithmException, SignatureException, UnsupportedEncodingException {
        // The custom data string to verify would be the total string except the signature param.
        // The signature param starts with an ampersand (&) as it is never the first param.
        String message = customData.replaceAll("&signature=.*","");
        Log.d(TAG, "Now checking: "+message);
        // The stripped string is what gets verified: "a=1&b=2&signature=XYZ" becomes "a=1&b=2",
        // and because the pattern runs to the end of the line, "a=1&signature=X&c=3" becomes just
        // "a=1".
        return verifyMessageWithSignature(message, sSignature);
    }
}
