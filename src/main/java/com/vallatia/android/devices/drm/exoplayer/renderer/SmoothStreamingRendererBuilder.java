/*
 * Builds the three renderers for Smooth Streaming content from one sample source opened on the URL
 * with the given user agent. Video and audio are decrypted through a PlayReady DRM session, which
 * sends its provisioning and key requests to the callback. Text is read without DRM.
 * MediaPlayerExo.onRenderers then prepares the player with the array.
 */
package com.vallatia.android.devices.drm.exoplayer.renderer;

import android.content.Context;
import android.net.Uri;

import com.google.android.exoplayer.SampleSource;
import com.google.android.exoplayer.TrackRenderer;
import com.google.android.exoplayer.drm.MediaDrmCallback;
import com.google.android.exoplayer.drm.StreamingDrmSessionManager;

/**
 * Renderers for Smooth Streaming content, protected with PlayReady: the DRM session gets its keys through the given callback.
 */
public class SmoothStreamingRendererBuilder implements MediaPlayerExo.RendererBuilder {

    private final String userAgent;
    private final String url;
    private final MediaDrmCallback drmCallback;

    public SmoothStreamingRendererBuilder(Context context, String userAgent, String url, MediaDrmCallback drmCallback) {
        this.userAgent = userAgent;
        this.url = url;
        this.drmCallback = drmCallback;
    }

    @Override
    public void buildRenderers(MediaPlayerExo player) {
        SampleSource source = new SampleSource(Uri.parse(url), userAgent);
        // With a SmoothStreamingTestMediaDrmCallback, key requests are POSTed to the licensor, and
        // the last licence and custom data are kept for its getters.
        StreamingDrmSessionManager drmSessionManager = new StreamingDrmSessionManager(StreamingDrmSessionManager.PLAYREADY_UUID, drmCallback, null);
        TrackRenderer[] renderers = new TrackRenderer[MediaPlayerExo.RENDERER_COUNT];
        renderers[MediaPlayerExo.TYPE_VIDEO] = new TrackRenderer(source, TrackRenderer.TRACK_TYPE_VIDEO, drmSessionManager);
        renderers[MediaPlayerExo.TYPE_AUDIO] = new TrackRenderer(source, TrackRenderer.TRACK_TYPE_AUDIO, drmSessionManager);
        // No session manager here, so only video and audio go through decryption.
        renderers[MediaPlayerExo.TYPE_TEXT] = new TrackRenderer(source, TrackRenderer.TRACK_TYPE_TEXT);
        player.onRenderers(renderers);
    }
}
