/*
 * Declares the player operations shared by PIKSExoPlayer and PIKSNativeMP, modelled on
 * android.media.MediaPlayer. It covers data source and preparation, playback control and seeking,
 * listener registration, audio and text track listing and selection, and DRM licence data. Callers
 * can drive either the ExoPlayer-based player or the platform MediaPlayer through the same calls.
 */
package com.vallatia.banyan.devices.sdk.android.drm.player;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.SurfaceHolder;
import android.widget.TextView;

import com.microsoft.playready2.DrmException;

import java.io.IOException;
import java.util.ArrayList;

public interface PIKSMediaPlayerI {

    void setAudioStreamType(int audioStreamType);

    void setOnErrorListener(MediaPlayer.OnErrorListener onErrorListener);

    void setOnPreparedListener(MediaPlayer.OnPreparedListener onPreparedListener);

    void setOnCompletionListener(MediaPlayer.OnCompletionListener onCompletionListener);

    void setOnSeekCompleteListener(MediaPlayer.OnSeekCompleteListener onSeekCompleteListener);

    void setDisplay(SurfaceHolder surfaceHolder);

    void release();

    float getVideoWidth();

    float getVideoHeight();

    boolean isReleased();

    ArrayList<String> audioTrackList();

    /**
     * In PIKSExoPlayer trackId is an index into the list from audioTrackList; PIKSNativeMP does
     * nothing with it.
     */
    void selectAudioTrack(int trackId) throws Exception;

    long getDuration();

    long getCurrentPosition();

    boolean isPlaying();

    void pause();

    void start();

    /**
     * offset is a position in milliseconds.
     */
    void start(int offset) throws Exception;

    void seekTo(int offset) throws Exception;

    void prepareAsync(OnPrepareResultI pikselOnPrepareResult);

    /**
     * Declares DrmException as well as the usual MediaPlayer exceptions.
     */
    void setDataSource(Context context, Uri url)
            throws IllegalArgumentException, SecurityException,
            IllegalStateException, IOException, DrmException;

    byte[] getLicenseCopy();

    void resetListeners();

    void setBitRateChangeListener(OnBitrateChangeListener bitRateChangeListener);

    void stop();

    void prepare() throws IllegalStateException, IOException;


    void setOnInfoListener(MediaPlayer.OnInfoListener onInfoListener);

    boolean isWorking();

    void setWorking(boolean isWorking);

    /**
     * Returns languages of the text tracks, or null when there are none or the implementation
     * lists none.
     */
    String[] getTextTracks();

    String getAudioStreamSelected();

    String getLicenseHeaders();

    void showTTMLSubtitle(TextView subtitleTextView, long milliseconds);

    void onTTMLSubtitleSelected(int ttmlTrackIndex);





}
