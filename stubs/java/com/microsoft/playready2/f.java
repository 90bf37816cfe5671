// Stand-in for the Microsoft PlayReady SDK v2 (com.microsoft.playready2, not served): the DRM core.
// It writes the licence challenge for a key id, reads the custom data of a licence server's
// response, and keeps a granted licence in the factory's licence store. A response is a grant when
// it is XML with no SOAP Fault and holds at least one non-empty License element; the store keeps
// the response as the server returned it.
package com.microsoft.playready2;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;

final class f {

    /**
     * A challenge and the licence server it is meant for (null when no content header named one).
     */
    static final class a {
        private final byte[] challenge;
        private final String licenseServerUrl;

        a(byte[] challenge, String licenseServerUrl) {
            this.challenge = challenge;
            this.licenseServerUrl = licenseServerUrl;
        }

        byte[] a() {
            return challenge;
        }

        String b() {
            return licenseServerUrl;
        }
    }

    private final PlayReadyFactory factory;
    private String keyId;

    f(PlayReadyFactory factory) {
        this.factory = factory;
    }

    /** Deletes the stored licence of this key id. */
    void a(String keyId64) {
        factory.removeLicense(keyId64);
    }

    /** Whether a licence for this key id is stored. */
    boolean b(String keyId64) {
        return factory.hasLicense(keyId64);
    }

    /** Writes the licence challenge for this key id; the licence this f then applies is stored for it. */
    a a(String keyId64, String customData, String domainId) {
        this.keyId = keyId64;
        StringBuilder xml = new StringBuilder()
                .append("<?xml version=\"1.0\" encoding=\"utf-8\"?>")
                .append("<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>")
                .append("<AcquireLicense xmlns=\"http://schemas.microsoft.com/DRM/2007/03/protocols\"><challenge><Challenge><LA>")
                .append("<KID>").append(escape(keyId64)).append("</KID>");
        if (customData != null && !customData.isEmpty()) {
            xml.append("<CustomData>").append(escape(customData)).append("</CustomData>");
        }
        if (domainId != null) {
            xml.append("<DomainID>").append(escape(domainId)).append("</DomainID>");
        }
        xml.append("</LA></Challenge></challenge></AcquireLicense></soap:Body></soap:Envelope>");
        return new a(xml.toString().getBytes(StandardCharsets.UTF_8), factory.getLicenseServer(keyId64));
    }

    /** The text of the response's first CustomData element, or null when it has none. */
    String e(byte[] response) throws DrmException {
        NodeList customData = parse(response).getElementsByTagNameNS("*", "CustomData");
        return customData.getLength() > 0 ? customData.item(0).getTextContent() : null;
    }

    /** Checks that the response grants a licence, then stores it for the key id of the challenge. */
    void a(byte[] response) throws DrmException {
        Document document = parse(response);
        NodeList fault = document.getElementsByTagNameNS("*", "Fault");
        if (fault.getLength() > 0) {
            NodeList faultString = document.getElementsByTagNameNS("*", "faultstring");
            throw new DrmException("Licence server refused the licence: "
                    + (faultString.getLength() > 0 ? faultString.item(0).getTextContent() : fault.item(0).getTextContent().trim()));
        }
        NodeList licenses = document.getElementsByTagNameNS("*", "License");
        boolean granted = false;
        for (int i = 0; i < licenses.getLength(); i++) {
            granted |= !licenses.item(i).getTextContent().trim().isEmpty();
        }
        if (!granted) {
            throw new DrmException("Licence response holds no licence");
        }
        if (keyId == null) {
            throw new DrmException("Licence response without a challenge");
        }
        factory.putLicense(keyId, response);
    }

    private static Document parse(byte[] response) throws DrmException {
        if (response == null || response.length == 0) {
            throw new DrmException("Empty licence response");
        }
        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            dbf.setNamespaceAware(true);
            return dbf.newDocumentBuilder().parse(new ByteArrayInputStream(response));
        } catch (Exception e) {
            throw new DrmException("Licence response is not XML: " + e.getMessage(), e);
        }
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
