// Stand-in for the ExoPlayer v1 library (com.google.android.exoplayer, not served): the player
// interface with its states, Factory and Listener. Its player decodes nothing but keeps honest
// state: IDLE -> PREPARING (sources read, DRM keys fetched) -> READY -> ENDED, the position moving
// with the clock while playWhenReady is set, the duration read from the source.
package com.google.android.exoplayer;

public interface ExoPlayer {

    int STATE_IDLE = 1;
    int STATE_PREPARING = 2;
    int STATE_BUFFERING = 3;
    int STATE_READY = 4;
    int STATE_ENDED = 5;

    /** Duration or position that is not known (a live source, or before preparing). */
    long UNKNOWN_TIME = -1;

    int TRACK_DEFAULT = 0;

    final class Factory {

        private Factory() {
        }

        /** A player with rendererCount renderer slots, reporting on the calling thread's looper. */
        public static ExoPlayer newInstance(int rendererCount) {
            return new ExoPlayerImpl(rendererCount);
        }
    }

    interface Listener {

        void onPlayerStateChanged(boolean playWhenReady, int playbackState);

        void onPlayerError(ExoPlaybackException error);
    }

    void addListener(Listener listener);

    void removeListener(Listener listener);

    int getPlaybackState();

    /** Renderers may be null for slots the content doesn't use. */
    void prepare(TrackRenderer... renderers);

    int getTrackCount(int rendererIndex);

    MediaFormat getTrackFormat(int rendererIndex, int trackIndex);

    void setSelectedTrack(int rendererIndex, int trackIndex);

    int getSelectedTrack(int rendererIndex);

    void setPlayWhenReady(boolean playWhenReady);

    boolean getPlayWhenReady();

    void seekTo(long positionMs);

    void stop();

    void release();

    long getDuration();

    long getCurrentPosition();
}
