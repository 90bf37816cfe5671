package com.vallatia.android.devices.drm.exoplayer.renderer;

import android.view.Surface;

import com.google.android.exoplayer.ExoPlaybackException;
import com.google.android.exoplayer.ExoPlayer;
import com.google.android.exoplayer.MediaFormat;
import com.google.android.exoplayer.TrackRenderer;
import com.google.android.exoplayer.text.Cue;
import com.google.android.exoplayer.text.TextRenderer;
import com.google.android.exoplayer.util.PlayerControl;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * An ExoPlayer with its renderers built by a {@link RendererBuilder}: one renderer per track type
 * (video, audio, text, the indexes of TrackRenderer.TRACK_TYPE_*). It passes the player's state
 * changes and errors on to its listeners, the video's size and bitrate once it is ready, and the
 * subtitle cues to its caption listener.
 */
public class MediaPlayerExo implements ExoPlayer.Listener, TextRenderer {

    public static final int RENDERER_COUNT = 3;
    public static final int TYPE_VIDEO = TrackRenderer.TRACK_TYPE_VIDEO;
    public static final int TYPE_AUDIO = TrackRenderer.TRACK_TYPE_AUDIO;
    public static final int TYPE_TEXT = TrackRenderer.TRACK_TYPE_TEXT;

    /**
     * Builds the renderers of one kind of content and hands them to
     * {@link MediaPlayerExo#onRenderers}.
     */
    public interface RendererBuilder {
        void buildRenderers(MediaPlayerExo player);
    }

    public interface Listener {
        void onStateChanged(boolean playWhenReady, int playbackState);

        void onError(Exception e);

        void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio);

        void onBitrateChange(long bitrate);
    }

    /**
     * Told of the video format in use once the player is ready.
     */
    public interface InfoListener {
        void onVideoFormatEnabled(MediaFormat format);
    }

    /**
     * Told of errors that end playback.
     */
    public interface InternalErrorListener {
        void onPlayerError(Exception e);
    }

    public interface CaptionListener {
        void onCues(List<Cue> cues);
    }

    public interface Id3MetadataListener {
        void onId3Metadata(Map<String, Object> metadata);
    }

    private final RendererBuilder rendererBuilder;
    private final ExoPlayer player;
    private final PlayerControl playerControl;
    private final CopyOnWriteArrayList<Listener> listeners = new CopyOnWriteArrayList<Listener>();

    private Surface surface;
    private TrackRenderer[] renderers;
    private boolean videoFormatReported;
    private int lastReportedState = ExoPlayer.STATE_IDLE;
    private boolean lastPlayWhenReady;
    private InfoListener infoListener;
    private InternalErrorListener internalErrorListener;
    private CaptionListener captionListener;
    private Id3MetadataListener id3MetadataListener;

    public MediaPlayerExo(RendererBuilder rendererBuilder) {
        this.rendererBuilder = rendererBuilder;
        player = ExoPlayer.Factory.newInstance(RENDERER_COUNT);
        player.addListener(this);
        playerControl = new PlayerControl(player);
    }

    public PlayerControl getPlayerControl() {
        return playerControl;
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    public void setInfoListener(InfoListener listener) {
        infoListener = listener;
    }

    public void setInternalErrorListener(InternalErrorListener listener) {
        internalErrorListener = listener;
    }

    public void setCaptionListener(CaptionListener listener) {
        captionListener = listener;
    }

    public void setMetadataListener(Id3MetadataListener listener) {
        id3MetadataListener = listener;
    }

    public void setSurface(Surface surface) {
        this.surface = surface;
    }

    /**
     * Builds the renderers; the player prepares them once they are handed back.
     */
    public void prepare() {
        videoFormatReported = false;
        rendererBuilder.buildRenderers(this);
    }

    /**
     * Called by the builder with one renderer per track type; a slot may be null.
     */
    public void onRenderers(TrackRenderer[] renderers) {
        this.renderers = renderers;
        player.prepare(renderers);
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        player.setPlayWhenReady(playWhenReady);
    }

    public int getTrackCount(int type) {
        return player.getTrackCount(type);
    }

    public MediaFormat getTrackFormat(int type, int index) {
        return player.getTrackFormat(type, index);
    }

    public void setSelectedTrack(int type, int index) {
        player.setSelectedTrack(type, index);
    }

    public long getDuration() {
        return player.getDuration();
    }

    public long getCurrentPosition() {
        return player.getCurrentPosition();
    }

    public void release() {
        surface = null;
        player.release();
    }

    /**
     * A change of the playback state is passed on, and so is READY again when play-when-ready
     * turns true within it (a restart); any other play or pause within a state is not.
     */
    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int state) {
        boolean restarted = state == ExoPlayer.STATE_READY && playWhenReady && !lastPlayWhenReady;
        lastPlayWhenReady = playWhenReady;
        if (state == lastReportedState && !restarted) {
            return;
        }
        lastReportedState = state;
        if (state == ExoPlayer.STATE_READY && !videoFormatReported) {
            videoFormatReported = true;
            reportVideoFormat();
        }
        for (Listener listener : listeners) {
            listener.onStateChanged(playWhenReady, state);
        }
    }

    @Override
    public void onPlayerError(ExoPlaybackException e) {
        if (internalErrorListener != null) {
            internalErrorListener.onPlayerError(e);
        }
        for (Listener listener : listeners) {
            listener.onError(e);
        }
    }

    /**
     * The subtitle cues of the moment, from the text renderer.
     */
    @Override
    public void onCues(List<Cue> cues) {
        if (captionListener != null) {
            captionListener.onCues(cues);
        }
    }

    /**
     * The size and bitrate of the selected video track, as its source declares them.
     */
    private void reportVideoFormat() {
        int videoTrack = player.getSelectedTrack(TYPE_VIDEO);
        if (videoTrack < 0 || videoTrack >= player.getTrackCount(TYPE_VIDEO)) {
            return;
        }
        MediaFormat format = player.getTrackFormat(TYPE_VIDEO, videoTrack);
        if (infoListener != null) {
            infoListener.onVideoFormatEnabled(format);
        }
        for (Listener listener : listeners) {
            if (format.width > 0 && format.height > 0) {
                listener.onVideoSizeChanged(format.width, format.height, 0, 1f);
            }
            if (format.bitrate > 0) {
                listener.onBitrateChange(format.bitrate);
            }
        }
    }
}
