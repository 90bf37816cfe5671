/*
 * Builds renderers for a single media file with no DRM: video, audio and text renderers all read
 * from one sample source opened on the URI with the given user agent, each stored at its track
 * type's slot. The array goes to MediaPlayerExo.onRenderers, which prepares the player, so this
 * runs again on each MediaPlayerExo.prepare.
 */
package com.vallatia.android.devices.drm.exoplayer.renderer;

import android.content.Context;
import android.net.Uri;

import com.google.android.exoplayer.SampleSource;
import com.google.android.exoplayer.TrackRenderer;

/**
 * Renderers for a plain media file, unprotected.
 */
public class ExtractorRendererBuilder implements MediaPlayerExo.RendererBuilder {

    private final String userAgent;
    private final Uri uri;

    public ExtractorRendererBuilder(Context context, String userAgent, Uri uri) {
        this.userAgent = userAgent;
        this.uri = uri;
    }

    @Override
    public void buildRenderers(MediaPlayerExo player) {
        SampleSource source = new SampleSource(uri, userAgent);
        TrackRenderer[] renderers = new TrackRenderer[MediaPlayerExo.RENDERER_COUNT];
        renderers[MediaPlayerExo.TYPE_VIDEO] = new TrackRenderer(source, TrackRenderer.TRACK_TYPE_VIDEO);
        renderers[MediaPlayerExo.TYPE_AUDIO] = new TrackRenderer(source, TrackRenderer.TRACK_TYPE_AUDIO);
        renderers[MediaPlayerExo.TYPE_TEXT] = new TrackRenderer(source, TrackRenderer.TRACK_TYPE_TEXT);
        player.onRenderers(renderers);
    }
}
