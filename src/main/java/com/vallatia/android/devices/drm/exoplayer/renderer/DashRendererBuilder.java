/*
 * Builds the three renderers for a DASH stream from one sample source opened on the URL with the
 * given user agent. Video and audio are decrypted through a Widevine DRM session that gets its
 * keys through the callback, and text goes to a TextTrackRenderer that hands cues to the player.
 * The array is passed to MediaPlayerExo.onRenderers, which prepares the ExoPlayer with it, so this
 * runs again on each MediaPlayerExo.prepare.
 */
package com.vallatia.android.devices.drm.exoplayer.renderer;

import android.content.Context;
import android.net.Uri;
import android.os.Looper;

import com.google.android.exoplayer.SampleSource;
import com.google.android.exoplayer.TrackRenderer;
import com.google.android.exoplayer.drm.MediaDrmCallback;
import com.google.android.exoplayer.drm.StreamingDrmSessionManager;
import com.google.android.exoplayer.text.TextTrackRenderer;

/**
 * Renderers for DASH content (an MPD), protected with Widevine: the DRM session gets its keys through the given callback. Its
 * text tracks (TTML) go to the player as cues.
 */
public class DashRendererBuilder implements MediaPlayerExo.RendererBuilder {

    private final String userAgent;
    private final String url;
    private final MediaDrmCallback drmCallback;

    public DashRendererBuilder(Context context, String userAgent, String url, MediaDrmCallback drmCallback) {
        this.userAgent = userAgent;
        this.url = url;
        this.drmCallback = drmCallback;
    }

    @Override
    public void buildRenderers(MediaPlayerExo player) {
        SampleSource source = new SampleSource(Uri.parse(url), userAgent);
        // Video and audio share this one manager.
        StreamingDrmSessionManager drmSessionManager = StreamingDrmSessionManager.newWidevineInstance(drmCallback, null);
        TrackRenderer[] renderers = new TrackRenderer[MediaPlayerExo.RENDERER_COUNT];
        renderers[MediaPlayerExo.TYPE_VIDEO] = new TrackRenderer(source, TrackRenderer.TRACK_TYPE_VIDEO, drmSessionManager);
        renderers[MediaPlayerExo.TYPE_AUDIO] = new TrackRenderer(source, TrackRenderer.TRACK_TYPE_AUDIO, drmSessionManager);
        // The player is the cue target, so its onCues forwards each cue list to the caption
        // listener, on the main looper's thread.
        renderers[MediaPlayerExo.TYPE_TEXT] = new TextTrackRenderer(source, player, Looper.getMainLooper());
        player.onRenderers(renderers);
    }
}
