/*
 * Sends DRM provisioning and key requests through Util.executePost and keeps the last licence and
 * custom data received. Key requests post their data with the given headers to the request's URL,
 * or to the licensor when it has none. Provisioning posts nothing and sends no headers. Both
 * getters return null until a key request succeeds, since a refused post throws before the fields
 * are set.
 */
package com.vallatia.android.devices.drm.exoplayer.drm;

import android.annotation.TargetApi;
import android.media.MediaDrm;
import android.text.TextUtils;
import android.util.Log;

import com.vallatia.android.devices.drm.exoplayer.Util;

import java.io.IOException;
import java.util.HashMap;
import java.util.UUID;

/**
 * A {@link MediaDrmCallback} for PlayReady (Smooth Streaming) content. Key requests go to the
 * licensor with every header of the licence store's delegate.
 */
@TargetApi(18)
public class SmoothStreamingTestMediaDrmCallback implements PIKSMediaDrmCallBack {

    private static final String TAG = "EXO";

    private final String defaultUri;
    private HashMap<String, String> headers;

    private byte[] license;
    private String customData;

    public SmoothStreamingTestMediaDrmCallback(HashMap<String, String> headers, String licensor) {
        this.headers = headers;
        this.defaultUri = licensor;
    }

    @Override
    public byte[] executeProvisionRequest(UUID uuid, MediaDrm.ProvisionRequest request) throws IOException {
        Log.d(TAG, "executeProvisionRequest");
        // The request data is appended to the URL as text in the platform's default charset,
        // rather than sent as a body.
        String url = request.getDefaultUrl() + "&signedRequest=" + new String(request.getData());
        return Util.executePost(url, null, null);
    }

    @Override
    public byte[] executeKeyRequest(UUID uuid, MediaDrm.KeyRequest request) throws IOException {
        String url = request.getDefaultUrl();
        // When the key request carries no URL, the licensor is used instead.
        if (TextUtils.isEmpty(url)) {
            url = defaultUri;
        }
        Log.d(TAG, "executeKeyRequest - URL: " + url + "; headers: " + headers);

        license = Util.executePost(url, request.getData(), headers);
        // Read right after the post, because Util keeps custom data in a single static field that
        // the next response replaces.
        customData = Util.getCustomData();
        return license;
    }

    @Override
    public byte[] getLicenseCopy() {
        return license;
    }

    @Override
    public String getCustomData() {
        return customData;
    }
}
