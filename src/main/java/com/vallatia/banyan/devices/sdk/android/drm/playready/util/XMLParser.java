package com.vallatia.banyan.devices.sdk.android.drm.playready.util;

import android.util.Log;

import java.io.ByteArrayInputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

/**
 * Reads the error code out of a licence server's reply. A refused licence comes back as a SOAP
 * Fault whose CustomData holds the server's error code (its StatusCode when it has no CustomData);
 * a good licence has no Fault.
 */
public class XMLParser {

    private static final String TAG = XMLParser.class.getName();

    /**
     * The error code of the reply, or null for a good licence, a null reply or one that is not XML.
     */
    public static String getErrorCodeFromXML(byte[] response) {
        if (response == null || response.length == 0) {
            return null;
        }
        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            dbf.setNamespaceAware(true);
            try {
                dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            } catch (ParserConfigurationException ignored) {
                // Not supported by every parser
            }
            dbf.setExpandEntityReferences(false);
            DocumentBuilder db = dbf.newDocumentBuilder();
            Document d = db.parse(new ByteArrayInputStream(response));

            if (d.getElementsByTagNameNS("*", "Fault").getLength() == 0) {
                return null;
            }
            String code = firstText(d, "CustomData");
            if (code == null) {
                code = firstText(d, "StatusCode");
            }
            Log.d(TAG, "licence error code: " + code);
            return code;
        } catch (Exception e) {
            Log.d(TAG, "reply is not a licence XML: " + e.getMessage());
            return null;
        }
    }

    private static String firstText(Document d, String localName) {
        NodeList nodes = d.getElementsByTagNameNS("*", localName);
        if (nodes.getLength() == 0) {
            return null;
        }
        return nodes.item(0).getTextContent().trim();
    }
}
