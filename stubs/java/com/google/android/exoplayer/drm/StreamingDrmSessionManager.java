// Stand-in for the ExoPlayer v1 library (com.google.android.exoplayer.drm, not served): the DRM
// session of protected content, with the device's content decryption module standing in too. On
// open it makes the key request from the content's init data (the request's default URL is the
// licence URL that a PlayReady header names, else empty), has the MediaDrmCallback execute it and
// keeps the keys returned. The player opens it before playing protected content.
package com.google.android.exoplayer.drm;

import android.annotation.TargetApi;
import android.media.DeniedByServerException;
import android.media.MediaDrm;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@TargetApi(18)
public class StreamingDrmSessionManager {

    public static final UUID WIDEVINE_UUID = new UUID(0xEDEF8BA979D64ACEL, 0xA3C827DCD51D21EDL);
    public static final UUID PLAYREADY_UUID = new UUID(0x9A04F07998404286L, 0xAB92E65BE0885F95L);
    public static final String PLAYREADY_CUSTOM_DATA_KEY = "PRCustomData";

    public static final int STATE_ERROR = 0;
    public static final int STATE_CLOSED = 1;
    public static final int STATE_OPENING = 2;
    public static final int STATE_OPENED_WITH_KEYS = 4;

    private static final Pattern LA_URL = Pattern.compile("<LA_URL>\\s*([^<]+?)\\s*</LA_URL>");

    private final UUID uuid;
    private final MediaDrmCallback callback;
    private final HashMap<String, String> optionalKeyRequestParameters;

    private int state = STATE_CLOSED;
    private byte[] keys;
    private Exception lastException;

    public static StreamingDrmSessionManager newWidevineInstance(MediaDrmCallback callback,
            HashMap<String, String> optionalKeyRequestParameters) {
        return new StreamingDrmSessionManager(WIDEVINE_UUID, callback, optionalKeyRequestParameters);
    }

    public static StreamingDrmSessionManager newPlayReadyInstance(MediaDrmCallback callback,
            String customData) {
        HashMap<String, String> optionalKeyRequestParameters = null;
        if (customData != null) {
            optionalKeyRequestParameters = new HashMap<>();
            optionalKeyRequestParameters.put(PLAYREADY_CUSTOM_DATA_KEY, customData);
        }
        return new StreamingDrmSessionManager(PLAYREADY_UUID, callback, optionalKeyRequestParameters);
    }

    public StreamingDrmSessionManager(UUID uuid, MediaDrmCallback callback,
            HashMap<String, String> optionalKeyRequestParameters) {
        this.uuid = uuid;
        this.callback = callback;
        this.optionalKeyRequestParameters = optionalKeyRequestParameters;
    }

    public UUID getUuid() {
        return uuid;
    }

    public HashMap<String, String> getOptionalKeyRequestParameters() {
        return optionalKeyRequestParameters;
    }

    /**
     * Runs the key request for initData through the callback (blocking) and keeps the keys. A
     * session that already holds keys is not opened again. On failure the session is in
     * STATE_ERROR and the callback's exception is thrown as it was.
     */
    public synchronized void open(byte[] initData) throws Exception {
        if (state == STATE_OPENED_WITH_KEYS) {
            return;
        }
        state = STATE_OPENING;
        try {
            byte[] response = callback.executeKeyRequest(uuid, newKeyRequest(initData, licenseUrl(initData)));
            if (response == null || response.length == 0) {
                throw new DeniedByServerException("Empty key response");
            }
            keys = response;
            state = STATE_OPENED_WITH_KEYS;
        } catch (Exception e) {
            lastException = e;
            state = STATE_ERROR;
            throw e;
        }
    }

    public synchronized void close() {
        keys = null;
        state = STATE_CLOSED;
    }

    public synchronized int getState() {
        return state;
    }

    public synchronized Exception getError() {
        return state == STATE_ERROR ? lastException : null;
    }

    /** The key response of the open session, or null. */
    public synchronized byte[] getKeys() {
        return keys;
    }

    /** A PlayReady header (UTF-16LE XML inside the init data) may name its licence URL. */
    private static String licenseUrl(byte[] initData) {
        Matcher m = LA_URL.matcher(new String(initData, StandardCharsets.UTF_16LE));
        if (m.find()) {
            return m.group(1).replace("&amp;", "&");
        }
        m = LA_URL.matcher(new String(initData, StandardCharsets.UTF_8));
        return m.find() ? m.group(1).replace("&amp;", "&") : "";
    }

    /** The framework's KeyRequest has no public constructor: the module fills one in. */
    private static MediaDrm.KeyRequest newKeyRequest(byte[] data, String defaultUrl) throws Exception {
        Constructor<MediaDrm.KeyRequest> constructor = MediaDrm.KeyRequest.class.getDeclaredConstructor();
        constructor.setAccessible(true);
        MediaDrm.KeyRequest request = constructor.newInstance();
        set(request, "mData", data);
        set(request, "mDefaultUrl", defaultUrl);
        set(request, "mRequestType", MediaDrm.KeyRequest.REQUEST_TYPE_INITIAL);
        return request;
    }

    private static void set(Object target, String name, Object value) throws Exception {
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }
}
