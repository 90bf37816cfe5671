// Stand-in for the ExoPlayer v1 library (com.google.android.exoplayer, not served): the player
// behind ExoPlayer.Factory. prepare() moves it to PREPARING and reads the renderers' sources on a
// thread of its own, then opens each renderer's DRM session (the key request through the app's
// MediaDrmCallback) when its source is protected; READY follows, or IDLE and onPlayerError with
// the failure as cause. While READY and playWhenReady the position runs with SystemClock; at the
// source's duration the player is ENDED; while it runs, its renderers are told of the position. A
// seek passes through BUFFERING back to READY. Listeners hear of every change on the looper of the
// thread that made the player.
package com.google.android.exoplayer;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.exoplayer.drm.StreamingDrmSessionManager;

import java.util.Arrays;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

final class ExoPlayerImpl implements ExoPlayer {

    private final int rendererCount;
    private final Handler handler;
    private final CopyOnWriteArrayList<Listener> listeners = new CopyOnWriteArrayList<>();
    private final int[] selectedTracks;

    private TrackRenderer[] renderers;
    private int playbackState = STATE_IDLE;
    private boolean playWhenReady;
    private long durationMs = UNKNOWN_TIME;
    private long positionMs;
    private long positionRealtimeMs;
    private int preparation;

    private final Runnable endOfSource = new Runnable() {
        @Override
        public void run() {
            if (isRunning() && durationMs != UNKNOWN_TIME && getCurrentPosition() >= durationMs) {
                positionMs = durationMs;
                setState(STATE_ENDED);
            } else {
                scheduleEnd();
            }
        }
    };

    /** While running, each renderer is told of the position every TICK_MS. */
    private static final long TICK_MS = 100;
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (isRunning()) {
                long position = getCurrentPosition();
                for (int i = 0; i < renderers.length; i++) {
                    if (renderers[i] != null) {
                        renderers[i].onPosition(position, selectedTracks[i]);
                    }
                }
                handler.postDelayed(this, TICK_MS);
            }
        }
    };

    ExoPlayerImpl(int rendererCount) {
        this.rendererCount = rendererCount;
        Looper looper = Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper();
        this.handler = new Handler(looper);
        this.selectedTracks = new int[rendererCount];
        this.renderers = new TrackRenderer[rendererCount];
    }

    @Override
    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    @Override
    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    @Override
    public int getPlaybackState() {
        return playbackState;
    }

    @Override
    public void prepare(TrackRenderer... renderers) {
        if (renderers.length != rendererCount) {
            throw new IllegalArgumentException(renderers.length + " renderers for " + rendererCount + " slots");
        }
        this.renderers = renderers.clone();
        Arrays.fill(selectedTracks, TRACK_DEFAULT);
        durationMs = UNKNOWN_TIME;
        positionMs = 0;
        final int id = ++preparation;
        // Preparing goes straight on to READY in this stub, while ExoPlayer v1 passes through
        // BUFFERING before its renderers report ready.
        setState(STATE_PREPARING);
        final TrackRenderer[] preparing = this.renderers;
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Exception failure = load(preparing);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (id != preparation) {
                            return;
                        }
                        if (failure != null) {
                            setState(STATE_IDLE);
                            ExoPlaybackException error = new ExoPlaybackException(failure);
                            for (Listener listener : listeners) {
                                listener.onPlayerError(error);
                            }
                        } else {
                            durationMs = duration(preparing);
                            positionRealtimeMs = SystemClock.elapsedRealtime();
                            setState(STATE_READY);
                        }
                    }
                });
            }
        }, "ExoPlayerImpl:Prepare").start();
    }

    /** Reads each source, then gets the keys of each protected source's DRM session. */
    private static Exception load(TrackRenderer[] renderers) {
        try {
            for (TrackRenderer renderer : renderers) {
                if (renderer != null) {
                    renderer.getSource().prepare();
                }
            }
            // ExoPlayer v1 opens a renderer's DRM session when that renderer meets a protected
            // format during playback. This stub makes the key request inside prepare instead, so a
            // key failure ends preparing in IDLE with onPlayerError before READY is ever reached.
            for (TrackRenderer renderer : renderers) {
                StreamingDrmSessionManager drm = renderer != null ? renderer.getDrmSessionManager() : null;
                if (drm == null || !renderer.getSource().isEncrypted()) {
                    continue;
                }
                UUID scheme = drm.getUuid();
                byte[] initData = renderer.getSource().getDrmInitData(scheme);
                if (initData == null) {
                    throw new IllegalStateException("Media does not support uuid: " + scheme);
                }
                drm.open(initData);
            }
            return null;
        } catch (Exception e) {
            return e;
        }
    }

    private static long duration(TrackRenderer[] renderers) {
        long durationUs = UNKNOWN_TIME;
        for (TrackRenderer renderer : renderers) {
            if (renderer != null) {
                long sourceUs = renderer.getSource().getDurationUs();
                if (sourceUs == UNKNOWN_TIME) {
                    return UNKNOWN_TIME;
                }
                durationUs = Math.max(durationUs, sourceUs);
            }
        }
        return durationUs == UNKNOWN_TIME ? UNKNOWN_TIME : durationUs / 1000;
    }

    @Override
    public int getTrackCount(int rendererIndex) {
        TrackRenderer renderer = renderers[rendererIndex];
        return renderer == null ? 0 : renderer.getTrackCount();
    }

    @Override
    public MediaFormat getTrackFormat(int rendererIndex, int trackIndex) {
        return renderers[rendererIndex].getFormat(trackIndex);
    }

    @Override
    public void setSelectedTrack(int rendererIndex, int trackIndex) {
        // Only records the index, which each tick passes to the renderer; ExoPlayer v1 also makes
        // the renderer switch to that track.
        selectedTracks[rendererIndex] = trackIndex;
    }

    @Override
    public int getSelectedTrack(int rendererIndex) {
        return selectedTracks[rendererIndex];
    }

    @Override
    public void setPlayWhenReady(boolean playWhenReady) {
        if (this.playWhenReady == playWhenReady) {
            return;
        }
        positionMs = getCurrentPosition();
        positionRealtimeMs = SystemClock.elapsedRealtime();
        this.playWhenReady = playWhenReady;
        notifyState();
        scheduleEnd();
    }

    @Override
    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    @Override
    public void seekTo(long positionMs) {
        this.positionMs = durationMs == UNKNOWN_TIME ? Math.max(0, positionMs)
                : Math.min(Math.max(0, positionMs), durationMs);
        this.positionRealtimeMs = SystemClock.elapsedRealtime();
        if (playbackState == STATE_READY || playbackState == STATE_ENDED) {
            setState(STATE_BUFFERING);
            final int id = preparation;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (id == preparation && playbackState == STATE_BUFFERING) {
                        positionRealtimeMs = SystemClock.elapsedRealtime();
                        setState(STATE_READY);
                    }
                }
            });
        }
    }

    @Override
    public void stop() {
        preparation++;
        positionMs = getCurrentPosition();
        closeDrmSessions();
        setState(STATE_IDLE);
    }

    @Override
    public void release() {
        preparation++;
        closeDrmSessions();
        handler.removeCallbacksAndMessages(null);
        listeners.clear();
        playbackState = STATE_IDLE;
    }

    private void closeDrmSessions() {
        for (TrackRenderer renderer : renderers) {
            if (renderer != null && renderer.getDrmSessionManager() != null) {
                renderer.getDrmSessionManager().close();
            }
        }
    }

    @Override
    public long getDuration() {
        return durationMs;
    }

    @Override
    public long getCurrentPosition() {
        if (!isRunning()) {
            return positionMs;
        }
        long position = positionMs + SystemClock.elapsedRealtime() - positionRealtimeMs;
        return durationMs == UNKNOWN_TIME ? position : Math.min(position, durationMs);
    }

    private boolean isRunning() {
        return playWhenReady && playbackState == STATE_READY;
    }

    private void setState(int state) {
        if (playbackState == STATE_READY && state != STATE_READY) {
            positionMs = getCurrentPosition();
        }
        playbackState = state;
        notifyState();
        scheduleEnd();
    }

    private void scheduleEnd() {
        handler.removeCallbacks(tick);
        if (isRunning()) {
            handler.post(tick);
        }
        handler.removeCallbacks(endOfSource);
        if (isRunning() && durationMs != UNKNOWN_TIME) {
            handler.postDelayed(endOfSource, Math.max(0, durationMs - getCurrentPosition()));
        }
    }

    /** At once on the player's looper; posted there from any other thread. */
    private void notifyState() {
        final boolean playWhenReady = this.playWhenReady;
        final int playbackState = this.playbackState;
        Runnable notify = new Runnable() {
            @Override
            public void run() {
                for (Listener listener : listeners) {
                    listener.onPlayerStateChanged(playWhenReady, playbackState);
                }
            }
        };
        if (Looper.myLooper() == handler.getLooper()) {
            notify.run();
        } else {
            handler.post(notify);
        }
    }
}
