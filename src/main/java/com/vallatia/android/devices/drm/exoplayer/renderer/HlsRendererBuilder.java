/*
 * Builds renderers for an HLS playlist with no DRM: video, audio and text each get a plain
 * renderer over one sample source, opened on the parsed URL with the given user agent, at its
 * track type's slot. MediaPlayerExo.onRenderers then prepares the player with the array.
 */
package com.vallatia.android.devices.drm.exoplayer.renderer;

import android.content.Context;
import android.net.Uri;

import com.google.android.exoplayer.SampleSource;
import com.google.android.exoplayer.TrackRenderer;

/**
 * Renderers for HLS content (an m3u8 playlist), unprotected.
 */
public class HlsRendererBuilder implements MediaPlayerExo.RendererBuilder {

    private final String userAgent;
    private final String url;

    public HlsRendererBuilder(Context context, String userAgent, String url) {
        this.userAgent = userAgent;
        this.url = url;
    }

    @Override
    public void buildRenderers(MediaPlayerExo player) {
        // Uri.parse accepts any string without checking it, so a bad playlist address is not
        // caught here.
        SampleSource source = new SampleSource(Uri.parse(url), userAgent);
        TrackRenderer[] renderers = new TrackRenderer[MediaPlayerExo.RENDERER_COUNT];
        renderers[MediaPlayerExo.TYPE_VIDEO] = new TrackRenderer(source, TrackRenderer.TRACK_TYPE_VIDEO);
        renderers[MediaPlayerExo.TYPE_AUDIO] = new TrackRenderer(source, TrackRenderer.TRACK_TYPE_AUDIO);
        renderers[MediaPlayerExo.TYPE_TEXT] = new TrackRenderer(source, TrackRenderer.TRACK_TYPE_TEXT);
        player.onRenderers(renderers);
    }
}
