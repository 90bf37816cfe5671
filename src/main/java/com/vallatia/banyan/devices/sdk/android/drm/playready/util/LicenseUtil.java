/*
 * Builds a CustomDataConfig from a PlayReady license response (XML with a CustomData element) or
 * from a raw header string, and checks its signature. Both parsers split the custom data on "&"
 * into pairs and each pair on "=", match known keys case-insensitively and ignore unknown keys.
 * validateSignature then asks a SignatureVerifierI to check the raw custom data, but only when the
 * PlayerConfiguration enables signature verification.
 */
package com.vallatia.banyan.devices.sdk.android.drm.playready.util;

import android.util.Log;

import com.vallatia.banyan.devices.sdk.android.drm.player.SignatureVerifierI;
import com.vallatia.whitebeam.cordova.config.PlayerConfiguration;

import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SignatureException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class LicenseUtil {
    private static final String TAG = LicenseUtil.class.getName();

    /**
     * Null input returns null. Otherwise the bytes are decoded as UTF-8 and parsed as XML.
     */
    public static CustomDataConfig getConfigData(byte[] LicenseCopy) {
        CustomDataConfig customDataConfig;

        if (LicenseCopy == null) {
            return null;
        }

        String response;
        try {
            response = new String(LicenseCopy, "UTF-8");
            Log.d("EXO", "License Copy Response: " + response);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();

            return null;
        }

        customDataConfig = new CustomDataConfig();
        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            // Reject DTDs so the response cannot pull in external entities
            try {
                dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            } catch (ParserConfigurationException ignored) {
                // Not supported by every parser
            }
            dbf.setExpandEntityReferences(false);
            DocumentBuilder db = dbf.newDocumentBuilder();
            StringReader sr = new StringReader(response);
            InputSource is = new InputSource(sr);
            Document d = db.parse(is);

            // Set only after a successful parse; if parsing throws, the returned object keeps
            // resumePoint 0 and has no customData.
            customDataConfig.setResumePoint(-1);

            NodeList customData = d.getElementsByTagName("CustomData");
            // Only the first CustomData element is used. With none, an object holding only
            // resumePoint -1 is returned.
            if (customData.getLength() > 0) {
                String cd = customData.item(0).getTextContent();
                Log.d(TAG, "TROUBLESHOOT PROCESS RESPONSE: " + cd);
                customDataConfig.setCustomData(cd);

                // Custom data without any "&" returns null even though it was stored; for example
                // a lone "resumePoint=5" is not parsed.
                if (cd.indexOf("&") == -1) {
                    return null;
                }

                // split into key=value pairs
                String[] pairs = cd.split("&");
                String[] pairComponents;

                for (String pair : pairs) {
                    // For example "resumePoint=120&signature=abc" gives resumePoint 120 and
                    // signature "abc". A pair without "=" or a non-numeric number throws, and the
                    // catch below then returns the fields set so far.
                    pairComponents = pair.split("=");

                    Log.d(TAG, "GOT " + pairComponents[0] + ": " + pairComponents[1]);
                    if (pairComponents[0].equalsIgnoreCase("resumePoint")) {
                        customDataConfig.setResumePoint(Integer.parseInt(pairComponents[1]));
                    } else if (pairComponents[0].equalsIgnoreCase("heartbeatIntervalSeconds")) {
                        customDataConfig.setHeartbeatIntervalSeconds(Integer.parseInt(pairComponents[1]));
                    } else if (pairComponents[0].equalsIgnoreCase("deviceIdHash")) {
                        customDataConfig.setDeviceIdHash(pairComponents[1]);
                    } else if (pairComponents[0].equalsIgnoreCase("personalisationServicesEnabled")) {
                        // Only the exact text "False" turns the flag off.
                        customDataConfig.setPersonalisationServicesEnabled(!pairComponents[1].equals("False"));
                    } else if (pairComponents[0].equalsIgnoreCase("signature")) {
                        customDataConfig.setSignature(pairComponents[1]);
                    }
                }
            }
        } catch (Exception e) {
            // Ignore any parsing error
        }

        // Returned even when parsing failed part-way, so callers may get a partly filled object.
        return customDataConfig;
    }

    /**
     * Returns true when there is no configuration or verification is off. With verification on, it
     * returns the verifier's answer when customData is set and false otherwise; any of the four
     * caught exceptions also leaves the result false.
     */
    public static boolean validateSignature(PlayerConfiguration playerConfiguration, CustomDataConfig customDataConfig, SignatureVerifierI signatureVerifier, String requestedAt) {
        Log.d(TAG, "validateSignature");
        boolean validate = false;

        if (playerConfiguration != null && playerConfiguration.isVerifySignatures() && customDataConfig.getCustomData() != null) {
            String customData = customDataConfig.getCustomData();
            Log.d(TAG, "Custom data is: " + customData);

            try {
                // requestedAt is passed to the verifier unchanged.
                validate = signatureVerifier.verifyCustomDataWithSignature(customData, customDataConfig.getSignature(), requestedAt);
            } catch (InvalidKeyException e) {
                Log.d(TAG, "InvalidKeyException when verifying message");
            } catch (NoSuchAlgorithmException e) {
                Log.d(TAG, "NoSuchAlgorithmException when verifying message");
            } catch (SignatureException e) {
                Log.d(TAG, "SignatureException when verifying message");
            } catch (UnsupportedEncodingException e) {
                Log.d(TAG, "UnsupportedEncodingException when verifying message");
            }
        } else if (playerConfiguration == null || !playerConfiguration.isVerifySignatures()) {
            validate = true;
        }

        Log.d(TAG, "validateSignature:" + validate);
        return validate;
    }

    /**
     * Parses a header value the same way as the XML path, but without presetting resumePoint to -1
     * and without a catch, so malformed pairs or numbers throw to the caller.
     */
    public static CustomDataConfig getConfigDataFromHeaders(String customData) {

        CustomDataConfig customDataConfig = null;
        if (customData == null) {
            return null;
        }

        customDataConfig = new CustomDataConfig();
        String cd = customData;
        customDataConfig.setCustomData(cd);

        // As in getConfigData, a string with no "&" returns null.
        if (cd.indexOf("&") == -1) {
            return null;
        }

        // split into key=value pairs
        String[] pairs = cd.split("&");
        String[] pairComponents;

        for (String pair : pairs) {
            pairComponents = pair.split("=");

            Log.d(TAG, "GOT " + pairComponents[0] + ": " + pairComponents[1]);
            if (pairComponents[0].equalsIgnoreCase("resumePoint")) {
                customDataConfig.setResumePoint(Integer.parseInt(pairComponents[1]));
            } else if (pairComponents[0].equalsIgnoreCase("heartbeatIntervalSeconds")) {
                customDataConfig.setHeartbeatIntervalSeconds(Integer.parseInt(pairComponents[1]));
            } else if (pairComponents[0].equalsIgnoreCase("deviceIdHash")) {
                customDataConfig.setDeviceIdHash(pairComponents[1]);
            } else if (pairComponents[0].equalsIgnoreCase("personalisationServicesEnabled")) {
                customDataConfig.setPersonalisationServicesEnabled(!pairComponents[1].equals("False"));
            } else if (pairComponents[0].equalsIgnoreCase("signature")) {
                customDataConfig.setSignature(pairComponents[1]);
            }
        }

        // Returns an object holding the raw string plus every recognised pair.
        return customDataConfig;
    }
}
