// Stand-in for the Microsoft PlayReady SDK v2 (com.microsoft.playready2, not served): the player.
// It decodes nothing but keeps honest state: prepare reads the Smooth Streaming manifest of its
// source (duration, streams, languages) and, for protected content, acquires the licence through
// the plugin (the challenge goes to the plugin's doLicenseRequest); without a plugin it needs a
// stored licence. While started, the position advances with the wall clock up to the duration,
// where the player completes. Listeners are called on the looper of the thread that created the
// player (the main looper if that thread has none).
package com.microsoft.playready2;

import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

public class PRMediaPlayer {

    public interface OnPreparedListener {
        void onPrepared(PRMediaPlayer mp);
    }

    public interface OnErrorListener {
        boolean onError(PRMediaPlayer mp, int what, int extra);
    }

    public interface OnCompletionListener {
        void onCompletion(PRMediaPlayer mp);
    }

    public interface OnSeekCompleteListener {
        void onSeekComplete(PRMediaPlayer mp);
    }

    public interface OnInfoListener {
        boolean onInfo(PRMediaPlayer mp, int what, int extra);
    }

    private enum State { IDLE, INITIALIZED, PREPARED, STARTED, PAUSED, STOPPED, COMPLETED, RELEASED }

    private final PlayReadyFactory factory;
    private final Handler handler;
    private final List<OnPreparedListener> preparedListeners = new CopyOnWriteArrayList<>();
    private final List<OnErrorListener> errorListeners = new CopyOnWriteArrayList<>();
    private final List<OnCompletionListener> completionListeners = new CopyOnWriteArrayList<>();
    private final List<OnSeekCompleteListener> seekCompleteListeners = new CopyOnWriteArrayList<>();
    private volatile OnInfoListener infoListener;
    private volatile ILicenseAcquisitionPlugin licenseAcquisitionPlugin;
    private SurfaceHolder display;
    private int audioStreamType;

    private State state = State.IDLE;
    private String source;
    private MediaDescription description;
    private long positionMs;
    private long startedAtNanos;
    private Timer timer;
    private TimerTask completion;

    PRMediaPlayer(PlayReadyFactory factory) {
        this.factory = factory;
        Looper looper = Looper.myLooper();
        this.handler = new Handler(looper != null ? looper : Looper.getMainLooper());
    }

    public void setLicenseAcquisitionPlugin(ILicenseAcquisitionPlugin plugin) {
        this.licenseAcquisitionPlugin = plugin;
    }

    public synchronized void setDisplay(SurfaceHolder holder) {
        this.display = holder;
    }

    public synchronized void setAudioStreamType(int streamType) {
        this.audioStreamType = streamType;
    }

    public synchronized void setDataSource(String path) {
        check(State.IDLE);
        if (path == null || path.isEmpty()) {
            throw new IllegalArgumentException("No data source");
        }
        source = path;
        state = State.INITIALIZED;
    }

    /**
     * Blocks while the manifest is read and the licence acquired; the prepared listeners follow.
     */
    public void prepare() throws IOException, DrmException, MediaException, AggregateException {
        String uri;
        synchronized (this) {
            check(State.INITIALIZED, State.STOPPED);
            uri = source;
        }
        MediaDescription loaded = MediaDescription.load(uri);
        if (loaded.keyId != null) {
            acquireLicense(loaded);
        }
        synchronized (this) {
            check(State.INITIALIZED, State.STOPPED);
            description = loaded;
            positionMs = 0;
            state = State.PREPARED;
        }
        handler.post(() -> {
            for (OnPreparedListener listener : preparedListeners) {
                listener.onPrepared(this);
            }
        });
    }

    private void acquireLicense(MediaDescription media) throws IOException, DrmException {
        ILicenseAcquisitionPlugin plugin = licenseAcquisitionPlugin;
        if (plugin == null) {
            if (!new f(factory).b(media.keyId)) {
                throw new DrmException("No licence for key " + media.keyId + " and no licence acquisition plugin");
            }
            return;
        }
        factory.setLicenseServer(media.keyId, media.licenseServerUrl);
        try {
            new LicenseAcquisitionCallable(factory, plugin, media.keyId).call();
        } catch (IOException | DrmException e) {
            throw e;
        } catch (Exception e) {
            throw new DrmException("Licence acquisition failed: " + e, e);
        }
    }

    public synchronized MediaDescription getMediaDescription() {
        if (description == null) {
            throw new IllegalStateException("No media description before prepare");
        }
        return description;
    }

    /**
     * Applies the streams' setShouldBeSelected marks; at most one video and one audio stream may be
     * selected. The IO and DRM failures of the signature belong to a player that fetches and
     * decrypts the newly selected streams; this one only switches.
     */
    public void updateMediaSelection(MediaDescription selection) throws IOException, DrmException, MediaException, AggregateException {
        if (selection != getMediaDescription()) {
            throw new IllegalArgumentException("Not this player's media description");
        }
        List<MediaException> failures = new ArrayList<>();
        for (MediaInfo.MediaType type : new MediaInfo.MediaType[] {MediaInfo.MediaType.VIDEO, MediaInfo.MediaType.AUDIO}) {
            int selected = 0;
            for (MediaStream stream : selection.streams()) {
                if (stream.shouldBeSelected() && stream.getMediaInfo().getType() == type) {
                    selected++;
                }
            }
            if (selected > 1) {
                failures.add(new MediaException(selected + " " + type + " streams selected, one can play"));
            }
        }
        if (failures.size() == 1) {
            throw failures.get(0);
        } else if (!failures.isEmpty()) {
            throw new AggregateException(failures);
        }
        for (MediaStream stream : selection.streams()) {
            stream.applySelection();
        }
    }

    public synchronized void start() {
        check(State.PREPARED, State.STARTED, State.PAUSED, State.COMPLETED);
        if (state == State.STARTED) {
            return;
        }
        if (state == State.COMPLETED) {
            positionMs = 0;
        }
        state = State.STARTED;
        startedAtNanos = System.nanoTime();
        scheduleCompletion();
    }

    public synchronized void pause() {
        check(State.STARTED, State.PAUSED);
        positionMs = position();
        state = State.PAUSED;
        cancelCompletion();
    }

    public synchronized void stop() {
        check(State.PREPARED, State.STARTED, State.PAUSED, State.STOPPED, State.COMPLETED);
        positionMs = position();
        state = State.STOPPED;
        cancelCompletion();
    }

    public void seekTo(int msec) {
        synchronized (this) {
            check(State.PREPARED, State.STARTED, State.PAUSED, State.COMPLETED);
            long duration = description.durationMs;
            positionMs = Math.max(0, duration > 0 ? Math.min(msec, duration) : msec);
            if (state == State.COMPLETED) {
                state = State.PAUSED;
            }
            if (state == State.STARTED) {
                startedAtNanos = System.nanoTime();
                scheduleCompletion();
            }
        }
        handler.post(() -> {
            for (OnSeekCompleteListener listener : seekCompleteListeners) {
                listener.onSeekComplete(this);
            }
        });
    }

    public synchronized boolean isPlaying() {
        if (state == State.RELEASED) {
            throw new IllegalStateException("Released");
        }
        return state == State.STARTED;
    }

    public synchronized long getCurrentPosition() {
        return state == State.RELEASED ? 0 : position();
    }

    public synchronized long getDuration() {
        return description != null ? description.durationMs : 0;
    }

    public synchronized void release() {
        state = State.RELEASED;
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        preparedListeners.clear();
        errorListeners.clear();
        completionListeners.clear();
        seekCompleteListeners.clear();
        infoListener = null;
    }

    public void addOnPreparedListener(OnPreparedListener listener) {
        preparedListeners.add(listener);
    }

    public void removeOnPreparedListener(OnPreparedListener listener) {
        preparedListeners.remove(listener);
    }

    /**
     * Failures of prepare, seek and selection reach the caller as exceptions; a stream that decodes
     * nothing has no error of its own to report here.
     */
    public void addOnErrorListener(OnErrorListener listener) {
        errorListeners.add(listener);
    }

    public void removeOnErrorListener(OnErrorListener listener) {
        errorListeners.remove(listener);
    }

    public void addOnCompletionListener(OnCompletionListener listener) {
        completionListeners.add(listener);
    }

    public void addOnSeekCompleteListener(OnSeekCompleteListener listener) {
        seekCompleteListeners.add(listener);
    }

    /**
     * Nothing buffers or renders, so there is no info to tell.
     */
    public void setOnInfoListener(OnInfoListener listener) {
        this.infoListener = listener;
    }

    private long position() {
        if (state != State.STARTED) {
            return positionMs;
        }
        long position = positionMs + (System.nanoTime() - startedAtNanos) / 1000000L;
        return description.durationMs > 0 ? Math.min(position, description.durationMs) : position;
    }

    private void scheduleCompletion() {
        cancelCompletion();
        if (description.durationMs <= 0) {
            return;
        }
        if (timer == null) {
            timer = new Timer("PRMediaPlayer", true);
        }
        completion = new TimerTask() {
            @Override
            public void run() {
                complete();
            }
        };
        timer.schedule(completion, Math.max(0, description.durationMs - position()));
    }

    private void cancelCompletion() {
        if (completion != null) {
            completion.cancel();
            completion = null;
        }
    }

    private void complete() {
        synchronized (this) {
            if (state != State.STARTED) {
                return;
            }
            if (position() < description.durationMs) {
                scheduleCompletion();
                return;
            }
            positionMs = description.durationMs;
            state = State.COMPLETED;
            completion = null;
        }
        handler.post(() -> {
            for (OnCompletionListener listener : completionListeners) {
                listener.onCompletion(this);
            }
        });
    }

    private void check(State... allowed) {
        for (State s : allowed) {
            if (state == s) {
                return;
            }
        }
        throw new IllegalStateException("Not allowed in state " + state);
    }
}
