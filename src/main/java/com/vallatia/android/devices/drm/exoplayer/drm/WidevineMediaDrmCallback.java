/*
 * Sends Widevine provisioning and key requests for MediaDrm as HTTP posts through Util. Key
 * requests go to the request's own URL or, when that is empty, to licensor plus
 * com.widevine.alpha/, carrying the caller's headers minus three excluded keys. The last license
 * response, and the value Util.getCustomData returns right after it, are kept for getLicenseCopy
 * and getCustomData; both are null before the first key request.
 */
package com.vallatia.android.devices.drm.exoplayer.drm;

import android.annotation.TargetApi;
import android.media.MediaDrm;
import android.text.TextUtils;
import android.util.Log;

import com.vallatia.android.devices.drm.exoplayer.Util;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * A {@link MediaDrmCallback} for Widevine content.
 *
 */
@TargetApi(18)
public class WidevineMediaDrmCallback implements PIKSMediaDrmCallBack {

    private static final String TAG = "EXO";
    private static final String WIDEVINE_GTS_DEFAULT_BASE_URI = "https://stage-aws.license-server.example/Licensing/com.widevine.alpha/";

    private final String defaultUri;
    private HashMap<String, String> headers;

    private byte[] license;
    private String customData;
    private String encryptionKey;

    public WidevineMediaDrmCallback(HashMap<String, String> headers, String licensor) {

        this.headers = headers;
        // licensor is a base URI and needs its own trailing separator, because "com.widevine.alpha/"
        // is appended directly.
        this.defaultUri = licensor + "com.widevine.alpha/";

        // headers.toString makes this constructor throw NullPointerException for null headers; the
        // three-argument constructor does not log them.
        Log.d(TAG, "licensor: " + defaultUri + "; headers:" + headers.toString());

    }

    public WidevineMediaDrmCallback(HashMap<String, String> headers, String licensor, String encryptionKey) {

        this.headers = headers;
        this.defaultUri = licensor + "com.widevine.alpha/";
        this.encryptionKey = encryptionKey;

    }

    @Override
    public byte[] executeProvisionRequest(UUID uuid, MediaDrm.ProvisionRequest request) throws IOException {

        Log.d(TAG, "executeProvisionRequest");

        // The provisioning payload goes in the query string, decoded with the platform default
        // charset, and no body is sent.
        String url = request.getDefaultUrl() + "&signedRequest=" + new String(request.getData());
        return Util.executePost(url, null, null);
    }

    @Override
    public byte[] executeKeyRequest(UUID uuid, MediaDrm.KeyRequest request) throws IOException {
        String url = request.getDefaultUrl();
        // TextUtils.isEmpty covers both a null and an empty default URL.
        if (TextUtils.isEmpty(url)) {
            url = defaultUri;
        }

        Log.d(TAG, "executeKeyRequest - Default URL: " + url + " Data: " + request.getData() + " Kid: " + encryptionKey);

        HashMap<String, String> options = new HashMap<>();

        if (headers != null) {

            for (Map.Entry<String, String> pair : headers.entrySet()) {

                // These three keys are dropped and every other header is copied; the caller's map
                // is not changed.
                if (!pair.getKey().equals("msprdrm_server_redirect_compat")
                        && !pair.getKey().equals("http://schemas.microsoft.com/DRM/2007/03/protocols/AcquireLicense")
                        && !pair.getKey().equals("SOAPAction")) {

                    options.put(pair.getKey(), pair.getValue());
                }

            }

        }

        Log.d(TAG, "executeKeyRequest - options: " + options);

        license = Util.executePost(url, request.getData(), options);
        // Read right after the post so it pairs with this license; each key request overwrites
        // both fields.
        customData = Util.getCustomData();

        return license;
    }

    @Override
    public byte[] getLicenseCopy() {
        return license;
    }


    @Override
    public String getCustomData() {
        Log.d(TAG, "customData: " + customData);

        return customData;
    }

}
