// Stand-in for the Microsoft PlayReady SDK v1 (com.microsoft.playready, not served): the player,
// over the v2 stand-in's player (which reads the manifest, acquires the licence through the plugin
// and keeps the clock). prepareAsync prepares on its own thread and tells the error listeners of a
// failure (what MEDIA_ERROR_UNKNOWN, extra MEDIA_ERROR_IO, MEDIA_ERROR_MALFORMED or, for a DRM
// failure, MEDIA_ERROR_UNSUPPORTED). The first start tells the representation-switch listeners
// which representation each selected stream plays.
package com.microsoft.playready;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;

import com.microsoft.playready2.AggregateException;
import com.microsoft.playready2.MediaException;
import com.microsoft.playready2.VideoInfo;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class PRMediaPlayer implements MediaPlayer {

    private final com.microsoft.playready2.PRMediaPlayer player;
    private final Handler handler;
    private final List<OnPreparedListener> preparedListeners = new CopyOnWriteArrayList<>();
    private final List<OnErrorListener> errorListeners = new CopyOnWriteArrayList<>();
    private final List<OnCompletionListener> completionListeners = new CopyOnWriteArrayList<>();
    private final List<OnSeekCompleteListener> seekCompleteListeners = new CopyOnWriteArrayList<>();
    private final List<OnRepresentationSwitchListener> representationSwitchListeners = new CopyOnWriteArrayList<>();
    private final List<OnInfoListener> infoListeners = new CopyOnWriteArrayList<>();
    private MediaDescription description;
    private volatile boolean released;
    private boolean started;

    PRMediaPlayer(com.microsoft.playready2.PRMediaPlayer player) {
        this.player = player;
        Looper looper = Looper.myLooper();
        this.handler = new Handler(looper != null ? looper : Looper.getMainLooper());
        player.addOnPreparedListener(mp -> {
            for (OnPreparedListener listener : preparedListeners) {
                listener.onPrepared(this);
            }
        });
        player.addOnCompletionListener(mp -> {
            for (OnCompletionListener listener : completionListeners) {
                listener.onCompletion(this);
            }
        });
        player.addOnSeekCompleteListener(mp -> {
            for (OnSeekCompleteListener listener : seekCompleteListeners) {
                listener.onSeekComplete(this);
            }
        });
    }

    public void setLicenseAcquisitionPlugin(ILicenseAcquisitionPlugin plugin) {
        player.setLicenseAcquisitionPlugin(plugin);
    }

    public void setDataSource(Uri uri) {
        player.setDataSource(uri.toString());
    }

    public void setDisplay(SurfaceHolder holder) {
        player.setDisplay(holder);
    }

    public void setAudioStreamType(int streamType) {
        player.setAudioStreamType(streamType);
    }

    public void prepare() throws IOException, DrmException {
        try {
            player.prepare();
        } catch (com.microsoft.playready2.DrmException e) {
            throw new DrmException(e.getMessage(), e);
        } catch (MediaException | AggregateException e) {
            throw new IOException(e.getMessage(), e);
        }
    }

    public void prepareAsync() {
        new Thread(() -> {
            int extra = 0;
            try {
                prepare();
                return;
            } catch (DrmException e) {
                extra = android.media.MediaPlayer.MEDIA_ERROR_UNSUPPORTED;
            } catch (IOException e) {
                extra = e.getCause() instanceof MediaException ? android.media.MediaPlayer.MEDIA_ERROR_MALFORMED : android.media.MediaPlayer.MEDIA_ERROR_IO;
            } catch (RuntimeException e) {
                extra = android.media.MediaPlayer.MEDIA_ERROR_IO;
            }
            final int errorExtra = extra;
            handler.post(() -> {
                for (OnErrorListener listener : errorListeners) {
                    listener.onError(this, android.media.MediaPlayer.MEDIA_ERROR_UNKNOWN, errorExtra);
                }
            });
        }, "PRMediaPlayer prepare").start();
    }

    public synchronized MediaDescription getCurrentMediaDescription() {
        com.microsoft.playready2.MediaDescription current = player.getMediaDescription();
        if (description == null || description.v2() != current) {
            description = new MediaDescription(current);
        }
        return description;
    }

    public void updateMediaSelection(MediaDescription selection) {
        try {
            player.updateMediaSelection(selection.v2());
        } catch (Exception e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    public void start() {
        player.start();
        boolean first;
        synchronized (this) {
            first = !started;
            started = true;
        }
        if (first) {
            final long position = player.getCurrentPosition();
            MediaDescription media = getCurrentMediaDescription();
            handler.post(() -> {
                for (int i = 0; i < media.getStreamCount(); i++) {
                    MediaStream stream = media.getStreamAt(i);
                    if (stream.isSelected()) {
                        for (OnRepresentationSwitchListener listener : representationSwitchListeners) {
                            listener.onRepresentationSwitch(this, stream.getMediaRepresentationAt(0), position);
                        }
                    }
                }
            });
        }
    }

    public void pause() {
        player.pause();
    }

    public void stop() {
        player.stop();
    }

    public void seekTo(int msec) {
        player.seekTo(msec);
    }

    public boolean isPlaying() {
        return player.isPlaying();
    }

    public long getCurrentPosition() {
        return player.getCurrentPosition();
    }

    public long getDuration() {
        return player.getDuration();
    }

    public int getVideoWidth() {
        VideoInfo video = selectedVideo();
        return video != null ? video.getWidth() : 0;
    }

    public int getVideoHeight() {
        VideoInfo video = selectedVideo();
        return video != null ? video.getHeight() : 0;
    }

    private VideoInfo selectedVideo() {
        MediaDescription media;
        try {
            media = getCurrentMediaDescription();
        } catch (IllegalStateException notPrepared) {
            return null;
        }
        for (int i = 0; i < media.getStreamCount(); i++) {
            MediaStream stream = media.getStreamAt(i);
            if (stream.isSelected() && stream.getStreamType() == MediaStream.StreamType.VIDEO) {
                return stream.v2().getMediaInfo().getVideoInfo();
            }
        }
        return null;
    }

    public void release() {
        released = true;
        player.release();
    }

    public boolean isReleased() {
        return released;
    }

    public void addOnPreparedListener(OnPreparedListener listener) {
        preparedListeners.add(listener);
    }

    public void removeOnPreparedListener(OnPreparedListener listener) {
        preparedListeners.remove(listener);
    }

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

    public void addOnRepresentationSwitchListener(OnRepresentationSwitchListener listener) {
        representationSwitchListeners.add(listener);
    }

    /**
     * Nothing buffers or renders, so there is no info to tell.
     */
    public void addOnInfoListener(OnInfoListener listener) {
        infoListeners.add(listener);
    }
}
