package com.vallatia.android.devices.drm.exoplayer;

import android.util.Log;

import com.vallatia.banyan.devices.sdk.android.drm.playready.util.XMLParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * HTTP helper of the ExoPlayer DRM callbacks: POSTs a provisioning or key request and keeps the
 * custom data that the licence server sends back in its "customdata" header.
 */
public class Util {

    private static final String TAG = "EXO";
    private static final String CUSTOM_DATA_HEADER = "customdata";

    private static String customData;

    /**
     * POSTs data (none when null) with the given request properties and returns the response body.
     * A refused request throws an IOException whose message ends in
     * "LicenceAcquisitionError:<code>", the code being the one in the server's fault reply, or else
     * its HTTP status.
     */
    public static byte[] executePost(String url, byte[] data, Map<String, String> requestProperties)
            throws IOException {
        HttpURLConnection urlConnection = null;
        try {
            urlConnection = (HttpURLConnection) new URL(url).openConnection();
            urlConnection.setRequestMethod("POST");
            urlConnection.setDoOutput(data != null);
            urlConnection.setDoInput(true);
            if (requestProperties != null) {
                for (Map.Entry<String, String> requestProperty : requestProperties.entrySet()) {
                    urlConnection.setRequestProperty(requestProperty.getKey(), requestProperty.getValue());
                }
            }
            if (data != null) {
                OutputStream out = urlConnection.getOutputStream();
                try {
                    out.write(data);
                } finally {
                    out.close();
                }
            }
            int responseCode = urlConnection.getResponseCode();
            // Each response replaces the custom data of the one before, even with none.
            customData = urlConnection.getHeaderField(CUSTOM_DATA_HEADER);
            Log.d(TAG, "executePost " + url + ": " + responseCode + ", customData: " + customData);
            if (responseCode / 100 != 2) {
                byte[] reply = readFully(urlConnection.getErrorStream());
                String serverCode = XMLParser.getErrorCodeFromXML(reply);
                String code = isNumber(serverCode) ? serverCode : Integer.toString(responseCode);
                throw new IOException("Licence request to " + url + " refused (HTTP " + responseCode
                        + "): LicenceAcquisitionError:" + code);
            }
            return readFully(urlConnection.getInputStream());
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
    }

    /**
     * Custom data of the last response, e.g. "deviceIdHash=...&heartbeatIntervalSeconds=30", or null.
     */
    public static String getCustomData() {
        return customData;
    }

    private static boolean isNumber(String value) {
        if (value == null) {
            return false;
        }
        try {
            Integer.parseInt(value);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    private static byte[] readFully(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (in == null) {
            return out.toByteArray();
        }
        try {
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } finally {
            in.close();
        }
        return out.toByteArray();
    }
}
