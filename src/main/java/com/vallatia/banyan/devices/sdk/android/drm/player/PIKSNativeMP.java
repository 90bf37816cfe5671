/*
 * Wraps one platform android.media.MediaPlayer, created in the constructor, behind
 * PIKSMediaPlayerI. It passes most calls straight through and registers listeners directly on that
 * player. Calls follow MediaPlayer's own state rules: setDataSource, then prepare or prepareAsync,
 * then start. getCurrentPosition and isPlaying catch IllegalStateException and return -1 or false.
 * Bitrate reporting is built on the info listener: setBitRateChangeListener installs a wrapper
 * that forwards to the listener from setOnInfoListener and reads the selected video track's
 * bitrate on metadata updates. DRM data, subtitles and audio track selection return null or empty,
 * or do nothing.
 */
package com.vallatia.banyan.devices.sdk.android.drm.player;

import android.content.Context;
import android.media.MediaFormat;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.view.SurfaceHolder;
import android.widget.TextView;

import java.io.IOException;
import java.util.ArrayList;

public class PIKSNativeMP implements PIKSMediaPlayerI {

    private static final String TAG = "PIKSNativeMP";
    private MediaPlayer mediaPlayer;
    /**
     * Reaches the MediaPlayer only through the wrapper that setBitRateChangeListener installs;
     * until then setOnInfoListener has no effect on playback events.
     */
    private MediaPlayer.OnInfoListener onInfoListener;
    /**
     * Stored for callers only.
     */
    private boolean isWorking;

    /**
     * The context is not used; the single MediaPlayer is created here and never replaced, so
     * isReleased reports false in every state.
     */
    public PIKSNativeMP(Context context) {
        mediaPlayer = new MediaPlayer();
    }

    @Override
    public boolean isReleased() {
        return false;
    }

    @Override
    public void setAudioStreamType(int audioStreamType) {
        mediaPlayer.setAudioStreamType(audioStreamType);
    }

    @Override
    public void setOnErrorListener(MediaPlayer.OnErrorListener onErrorListener) {
        mediaPlayer.setOnErrorListener(onErrorListener);
    }

    @Override
    public void setDisplay(SurfaceHolder surfaceHolder) {
        try {
            // An IllegalStateException, which the MediaPlayer throws in some states, is logged
            // rather than passed on.
            mediaPlayer.setDisplay(surfaceHolder);
        } catch (IllegalStateException e){
            Log.i(TAG,"IllegalStateException trying setDisplay");
        }
    }

    @Override
    public void release() {
        mediaPlayer.release();
    }

    @Override
    public void setOnPreparedListener(MediaPlayer.OnPreparedListener onPreparedListener) {
        mediaPlayer.setOnPreparedListener(onPreparedListener);
    }

    @Override
    public void setOnCompletionListener(MediaPlayer.OnCompletionListener onCompletionListener) {
        mediaPlayer.setOnCompletionListener(onCompletionListener);
    }

    @Override
    public float getVideoWidth() {
        return mediaPlayer.getVideoWidth();
    }

    @Override
    public float getVideoHeight() {
        return mediaPlayer.getVideoHeight();
    }

    @Override
    public ArrayList<String> audioTrackList() {
        // Always empty, and selectAudioTrack does nothing.
        return new ArrayList<String>();
    }

    @Override
    public void selectAudioTrack(int trackId) {

    }

    @Override
    public long getDuration() {
        long res = 0;
        if(mediaPlayer!=null){
            res = mediaPlayer.getDuration();
        }
        return res;
    }

    @Override
    public long getCurrentPosition() {
        // -1 means the position could not be read in the current state.
        long res = -1;
        try {
            res = mediaPlayer.getCurrentPosition();
        } catch (IllegalStateException e) {

        }
        return res;
    }

    @Override
    public boolean isPlaying() {
        boolean res = false;
        try {
            res = mediaPlayer.isPlaying();
        } catch (IllegalStateException e) {

        }
        return res;
    }

    @Override
    public void pause() {
        mediaPlayer.pause();
    }

    @Override
    public void start() {
        mediaPlayer.start();
    }

    @Override
    public void start(int offset) {
        // Playback starts first and then seeks to offset milliseconds.
        mediaPlayer.start();
        mediaPlayer.seekTo(offset);
    }

    @Override
    public void seekTo(int offset) {
        mediaPlayer.seekTo(offset);
    }

    @Override
    public void prepareAsync(OnPrepareResultI pikselOnPrepareResult) {
        // The outcome is reported through the prepared and error listeners set on the MediaPlayer.
        mediaPlayer.prepareAsync();
    }

    @Override
    public void setDataSource(Context context, Uri url) throws IllegalArgumentException, SecurityException, IllegalStateException, IOException {
        mediaPlayer.setDataSource(context, url);
    }


    @Override
    public void setOnSeekCompleteListener(MediaPlayer.OnSeekCompleteListener onSeekCompleteListener) {
        mediaPlayer.setOnSeekCompleteListener(onSeekCompleteListener);

    }

    @Override
    public byte[] getLicenseCopy() {
        return null;
    }

    @Override
    public String[] getTextTracks() {

        // Only logs the track count and the selected subtitle and timed-text indices; the result
        // is null in every case.
        MediaPlayer.TrackInfo[] trackInfo = mediaPlayer.getTrackInfo();

        int subtitleIndex = mediaPlayer.getSelectedTrack(MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_SUBTITLE);
        int timedTextIndex = mediaPlayer.getSelectedTrack(MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_TIMEDTEXT);
        Log.d(TAG,"TextTrack:{Number of tracks: "+trackInfo.length + ", subtitleIndex: "+subtitleIndex +", timedTextIndex: "+ timedTextIndex +"}");

        return null;
    }

    @Override
    public void resetListeners() {

    }

   @Override
    public void setBitRateChangeListener(final OnBitrateChangeListener onBitrateChangeListener) {

       // Replaces any info listener on the MediaPlayer; each call installs a new wrapper around
       // the given bitrate listener.
       mediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
           @Override
           public boolean onInfo(MediaPlayer mp, int what, int extra) {

               //the default listener is called first
               if(onInfoListener!=null){
                   onInfoListener.onInfo(mp,what,extra);
               }
               // the bitrate is re-read on a metadata update
               if (what == MediaPlayer.MEDIA_INFO_METADATA_UPDATE){
                   long bitrate = getBitRate();
                   // A value of -1 from getBitRate means no bitrate could be read, so nothing is
                   // reported.
                   if (bitrate>-1){
                       onBitrateChangeListener.onChange(bitrate);
                   }
               }
               // False tells the MediaPlayer the info was not handled.
               return false;
           }
       });
    }

    /**
     * Returns -1 below Lollipop, where track selection queries are unavailable, and when no video
     * track is selected (index -1) or its format, if known, carries no bitrate.
     */
    private long getBitRate() {
        long bitrate = -1;
        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            int selectedTrack = mediaPlayer.getSelectedTrack(MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_VIDEO);
            MediaPlayer.TrackInfo[] trackInfoArray = mediaPlayer.getTrackInfo();
            // The selected index is a position in the getTrackInfo array.
            MediaFormat format = selectedTrack >= 0 ? trackInfoArray[selectedTrack].getFormat() : null;
            if (format != null && format.containsKey(MediaFormat.KEY_BIT_RATE)) {
                // The int from the format is widened to long.
                bitrate = format.getInteger(MediaFormat.KEY_BIT_RATE);
            }
        }
        return  bitrate;
    }

    @Override
    public void setOnInfoListener(MediaPlayer.OnInfoListener onInfoListener) {
        // Read by the wrapper at each info event, so a later call here still takes effect after
        // setBitRateChangeListener.
        this.onInfoListener = onInfoListener;
    }

    @Override
    public void stop() {
        // By MediaPlayer's rules, prepare or prepareAsync must run again before start.
        mediaPlayer.stop();
    }

    @Override
    public boolean isWorking() {
        return this.isWorking;
    }

    @Override
    public void setWorking(boolean isWorking) {
        this.isWorking = isWorking;
    }

    @Override
    public void prepare() throws IllegalStateException, IOException {
        // Blocks until the MediaPlayer is prepared.
        mediaPlayer.prepare();
    }


    @Override
    public String getAudioStreamSelected() {
        return null;
    }

    @Override
    public String getLicenseHeaders() {
        return null;
    }

    @Override
    public void showTTMLSubtitle(TextView subtitleTextView, long millisecondsUTC) {

    }

    @Override
    public void onTTMLSubtitleSelected(int ttmlTrackIndex) {

    }
}
