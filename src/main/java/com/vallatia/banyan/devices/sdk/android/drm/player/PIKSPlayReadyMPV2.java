/*
 * Wraps a PlayReady PRMediaPlayer behind the PIKSMediaPlayerI interface, so callers can use
 * android.media.MediaPlayer style listeners and calls. The constructor builds the player from a
 * factory and attaches the optional license plugin. Every listener wrapper passes null where a
 * MediaPlayer argument is expected. Preparation can run synchronously through prepare(), or
 * through prepareAsync(), whose background task reports a PrepareResult. On failure, that result
 * may carry an error code read from the license copy. Stream queries walk the player's
 * MediaDescription and filter by media type, and audio tracks are numbered by their order among
 * audio streams only. The isWorking flag, set from outside, makes duration and position read as 0,
 * and a single enabled subtitle source is kept for TTML display.
 */
package com.vallatia.banyan.devices.sdk.android.drm.player;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.text.Html;
import android.util.Log;
import android.util.Pair;
import android.view.SurfaceHolder;
import android.widget.TextView;

import com.microsoft.playready2.AggregateException;
import com.microsoft.playready2.DrmException;
import com.microsoft.playready2.IPlayReadyFactory;
import com.microsoft.playready2.MediaDescription;
import com.microsoft.playready2.MediaException;
import com.microsoft.playready2.MediaInfo;
import com.microsoft.playready2.MediaStream;
import com.microsoft.playready2.PRMediaPlayer;
import com.microsoft.playready2.PlayReadySuperFactory;
import com.vallatia.banyan.devices.sdk.android.drm.player.subtitles.TextStreamViewModels;
import com.vallatia.banyan.devices.sdk.android.drm.player.subtitles.v2.V2MediaPlayerAdapter;
import com.vallatia.banyan.devices.sdk.android.drm.playready.exception.PIKSPRException;
import com.vallatia.banyan.devices.sdk.android.drm.playready.itemhandler.CustomLicenseAcquisitionPluginV2;
import com.vallatia.banyan.devices.sdk.android.drm.playready.util.XMLParser;
import com.vallatia.banyan.devices.sdk.android.drm.util.SubtitleUtil;

import java.io.IOException;
import java.util.ArrayList;

public class PIKSPlayReadyMPV2 implements PIKSMediaPlayerI {

    private static final String TAG = PIKSPlayReadyMPV2.class.getName();

    /**
     * Created once in the constructor and used by every method; nothing here replaces it after
     * release().
     */
    private PRMediaPlayer mediaPlayer;

    private IPlayReadyFactory prFactory;

    /**
     * Held so resetListeners can remove the same wrapper instance that was added; only the most
     * recently set wrapper is kept.
     */
    private PRMediaPlayer.OnPreparedListener actualOnPreparedListener;

    private PRMediaPlayer.OnErrorListener actualOnErrorListener;

    /**
     * May be null; getLicenseCopy and prepareResultForError check for null before using it.
     */
    private CustomLicenseAcquisitionPluginV2 licenseAcquisitionPlugin;

    /**
     * Set only through setWorking; while true, getDuration and getCurrentPosition return 0 without
     * calling the player.
     */
    private boolean isWorking;

    /**
     * The one enabled subtitle source, or null when none is enabled; onTTMLSubtitleSelected
     * disables it before enabling another.
     */
    private TextStreamViewModels.ITextSource subtitleTextModel;

    /**
     * The plugin gets the context and is attached to the player only when it is non-null; a null
     * plugin leaves the player with no custom plugin set.
     */
    public PIKSPlayReadyMPV2(Context context, CustomLicenseAcquisitionPluginV2 licenseAcquisitionPlugin) {
        prFactory = PlayReadySuperFactory.createFactory(context);
        mediaPlayer = prFactory.createPRMediaPlayer();
        this.licenseAcquisitionPlugin = licenseAcquisitionPlugin;
        if (licenseAcquisitionPlugin != null) {
            licenseAcquisitionPlugin.setContext(context);
            mediaPlayer.setLicenseAcquisitionPlugin(licenseAcquisitionPlugin);
        }
    }

    public void setAudioStreamType(int audioStreamType) {
        mediaPlayer.setAudioStreamType(audioStreamType);
    }

    /**
     * Every PlayReady error reaches the caller with a null player and with what replaced by
     * PLAYER_PLAY_READY_ERROR; extra and the caller's return value pass through unchanged.
     */
    public void setOnErrorListener(final MediaPlayer.OnErrorListener onErrorListener) {

        actualOnErrorListener = new PRMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(PRMediaPlayer prMediaPlayer, int what, int extra) {
                return onErrorListener.onError(null, PIKSPRException.PLAYER_PLAY_READY_ERROR, extra);
            }
        };
        mediaPlayer.addOnErrorListener(actualOnErrorListener);
    }

    public void setDisplay(SurfaceHolder playerView) {
        mediaPlayer.setDisplay(playerView);
    }

    public void release() {

        mediaPlayer.release();
    }

    public void resetListeners() {
        mediaPlayer.removeOnPreparedListener(actualOnPreparedListener);
        mediaPlayer.removeOnErrorListener(actualOnErrorListener);
    }

    /**
     * The caller's listener receives null as its MediaPlayer, so it must not use that argument.
     */
    public void setOnPreparedListener(final MediaPlayer.OnPreparedListener onPreparedListener) {

        actualOnPreparedListener = new PRMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(PRMediaPlayer prMediaPlayer) {
                onPreparedListener.onPrepared(null);
            }
        };
        mediaPlayer.addOnPreparedListener(actualOnPreparedListener);
    }

    /**
     * This wrapper is not stored, so resetListeners cannot remove it; the same holds for the
     * seek-complete wrapper below.
     */
    public void setOnCompletionListener(final MediaPlayer.OnCompletionListener onCompletionListener) {

        mediaPlayer.addOnCompletionListener(new PRMediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(PRMediaPlayer prMediaPlayer) {
                onCompletionListener.onCompletion(null);
            }
        });
    }

    @Override
    public void setOnSeekCompleteListener(MediaPlayer.OnSeekCompleteListener onSeekCompleteListener) {
        mediaPlayer.addOnSeekCompleteListener(new PRMediaPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(PRMediaPlayer prMediaPlayer) {
                onSeekCompleteListener.onSeekComplete(null);
            }
        });
    }

    /**
     * Languages of the audio streams in stream order, so list index i matches position i in
     * selectAudioTrack. For example, streams [video, audio en, text, audio fr] give ["en", "fr"],
     * and position 1 means fr.
     */
    public ArrayList<String> audioTrackList() {
        MediaDescription mpd = mediaPlayer.getMediaDescription();

        ArrayList<String> result = new ArrayList<>();
        for (int i = 0; i < mpd.getStreamCount(); i++) {
            MediaStream stream = mpd.getStreamAt(i);
            if (stream.getMediaInfo().getType().equals(MediaInfo.MediaType.AUDIO)) {
                result.add(stream.getMediaInfo().getLanguage());
            }
        }

        return result;
    }

    /**
     * Returns 0 while isWorking is set or when no player exists.
     */
    public long getDuration() {
        long res = 0;
        if (mediaPlayer != null && !isWorking) {
            res = mediaPlayer.getDuration();
        }
        return res;
    }

    public long getCurrentPosition() {
        long res = 0;
        if (!isWorking) {
            res = mediaPlayer.getCurrentPosition();
        }
        return res;
    }

    /**
     * An IllegalStateException from the player is logged, and false is returned instead.
     */
    public boolean isPlaying() {
        boolean res = false;
        try {
            res = mediaPlayer.isPlaying();
        } catch (IllegalStateException e) {
            Log.w(TAG, e.getMessage());
        }
        return res;

    }

    /**
     * Does nothing when the requested audio stream is already selected. Otherwise it marks only
     * that audio stream to be selected, unmarks every other audio stream, leaves non-audio streams
     * untouched, and applies the description. A position past the last audio stream makes
     * getAudioStream return null, so the call on it throws a NullPointerException.
     */
    public void selectAudioTrack(int position) throws Exception {

        MediaDescription mpd = mediaPlayer.getMediaDescription();

        MediaStream newStream = getAudioStream(position);
        if (!newStream.isCurrentlySelected()) {

            // Counts audio streams only, the same numbering getAudioStream and audioTrackList use.
            int audioStreamIndex = 0;
            for (int i = 0; i < mpd.getStreamCount(); i++) {
                MediaStream st = mpd.getStreamAt(i);
                if (st.getMediaInfo().getType().equals(MediaInfo.MediaType.AUDIO)) {
                    if (audioStreamIndex == position) {
                        st.setShouldBeSelected(true);
                        Log.d(TAG, "setShouldBeSelected " + st.getMediaInfo().getLanguage());
                    } else {
                        Log.d(TAG, "setShouldBeSelected false " + position);
                        st.setShouldBeSelected(false);
                    }
                    audioStreamIndex++;
                }
            }

            // Failures while applying the selection are printed and passed on to the caller.
            try {
                mediaPlayer.updateMediaSelection(mpd);
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            } catch (DrmException e) {
                e.printStackTrace();
                throw e;
            } catch (MediaException e) {
                e.printStackTrace();
                throw e;
            } catch (AggregateException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    /**
     * Returns the audio stream at that position among audio streams, or null when the position is
     * negative or not below the number of audio streams.
     */
    private MediaStream getAudioStream(int position) {
        MediaStream result = null;
        MediaDescription mpd = mediaPlayer.getMediaDescription();

        int audioCounter = 0;
        for (int i = 0; i < mpd.getStreamCount(); i++) {
            MediaStream st = mpd.getStreamAt(i);
            if (st.getMediaInfo().getType().equals(MediaInfo.MediaType.AUDIO)) {
                if (audioCounter == position) {
                    result = st;
                    break;
                } else {
                    audioCounter++;
                }
            }
        }
        return result;
    }

    public void pause() {
        mediaPlayer.pause();
    }

    public void start() {
        mediaPlayer.start();
    }

    /**
     * Playback starts first and the seek follows.
     */
    public void start(int time) throws Exception {
        mediaPlayer.start();

        mediaPlayer.seekTo(time);
    }

    public void seekTo(int position) throws Exception {
        mediaPlayer.seekTo(position);
    }

    /**
     * Runs prepare off the calling thread and reports through onPrepareResult. From Honeycomb on,
     * execute() runs AsyncTasks one at a time, so the thread pool executor is used to keep this
     * task from queuing behind others.
     */
    public void prepareAsync(OnPrepareResultI onPrepareResult) {
        PreparePlayer preparePlayer = new PreparePlayer(onPrepareResult);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            preparePlayer.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            preparePlayer.execute();
        }
    }

    /**
     * Intentionally empty: bitrate changes are not reported by this player.
     */
    @Override
    public void setBitRateChangeListener(OnBitrateChangeListener onBitrateChangeListener) {

    }

    /**
     * Uses the first video stream whether or not it is selected. Content without a video stream,
     * such as audio only, has a size of 0.
     */
    public float getVideoWidth() {
        MediaStream videoStream = getMediaVideoStreamSelected();
        return videoStream != null ? videoStream.getMediaInfo().getVideoInfo().getWidth() : 0;
    }

    /**
     * Uses the same first-video-stream rule as getVideoWidth.
     */
    public float getVideoHeight() {
        MediaStream videoStream = getMediaVideoStreamSelected();
        return videoStream != null ? videoStream.getMediaInfo().getVideoInfo().getHeight() : 0;
    }

    /**
     * Returns null when the description has no video stream, and the callers then report 0.
     */
    private MediaStream getMediaVideoStreamSelected() {
        MediaStream result = null;
        MediaDescription mpd = mediaPlayer.getMediaDescription();

        for (int i = 0; i < mpd.getStreamCount(); i++) {
            MediaStream st = mpd.getStreamAt(i);
            if (st.getMediaInfo().getType().equals(MediaInfo.MediaType.VIDEO)) {
                result = st;
                break;
            }
        }
        return result;
    }

    public void setDataSource(Context context, Uri myUri) throws IllegalArgumentException, SecurityException, IllegalStateException, IOException, DrmException {

        String videoPath = myUri.toString();

        mediaPlayer.setDataSource(videoPath);
    }

    /**
     * Returns the license copy held by the plugin, or null when no plugin was given.
     */
    public byte[] getLicenseCopy() {
        return licenseAcquisitionPlugin != null ? licenseAcquisitionPlugin.getmLicenseCopy() : null;
    }

    /**
     * The caller's return value is discarded, and the wrapper always returns false to the player.
     */
    public void setOnInfoListener(final MediaPlayer.OnInfoListener onInfoListener) {
        mediaPlayer.setOnInfoListener(new PRMediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(PRMediaPlayer mp, int what, int extra) {
                onInfoListener.onInfo(null, what, extra);
                return false;
            }
        });
    }

    public void stop() {
        mediaPlayer.stop();
    }

    public boolean isWorking() {
        return isWorking;
    }

    public void setWorking(boolean isWorking) {
        this.isWorking = isWorking;
    }

    /**
     * Runs mediaPlayer.prepare() in doInBackground and delivers the result through onPostExecute,
     * which AsyncTask runs on the main thread. Each exception type maps to its own PIKSPRException
     * code, and the specific catches come before the final catch of Exception.
     */
    private class PreparePlayer extends AsyncTask<Void, Void, PrepareResult> {
        private OnPrepareResultI onPrepareResult;

        public PreparePlayer(OnPrepareResultI onPrepareResult) {
            this.onPrepareResult = onPrepareResult;
        }

        @Override
        protected PrepareResult doInBackground(Void... params) {
            // Either set to OK after prepare returns, or filled by prepareResultForError in one of
            // the catches.
            PrepareResult prepareResult = new PrepareResult();
            try {
                Log.d(TAG, "doInBackground prepare");
                mediaPlayer.prepare();
                Log.d(TAG, "doInBackground prepare ok");
                prepareResult.setResult(PrepareResult.RESULT_TYPE.OK);
            } catch (IllegalStateException e) {
                e.printStackTrace();
                prepareResultForError(prepareResult, PIKSPRException.PLAYER_EXTERNAL_DEVICE_ILLEGAL_STATE_EXCEPTION, e.getMessage());
            } catch (IOException e) {
                e.printStackTrace();
                prepareResultForError(prepareResult, PIKSPRException.PLAYER_EXTERNAL_DEVICE_IO_EXCEPTION, e.getMessage());
            } catch (DrmException e) {
                e.printStackTrace();
                prepareResultForError(prepareResult, PIKSPRException.PLAYER_EXTERNAL_DEVICE_DRM_EXCEPTION, e.getMessage());
            } catch (MediaException e) {
                e.printStackTrace();
                prepareResultForError(prepareResult, PIKSPRException.PLAYER_EXTERNAL_DEVICE_MEDIA_EXCEPTION, e.getMessage());
            } catch (AggregateException e) {
                e.printStackTrace();
                prepareResultForError(prepareResult, PIKSPRException.PLAYER_EXTERNAL_DEVICE_AGGREGATE_EXCEPTION, e.getMessage());
            } catch(IllegalArgumentException e) {
                e.printStackTrace();
                prepareResultForError(prepareResult, PIKSPRException.PLAYER_EXTERNAL_DEVICE_ILLEGAL_ARGUMENT_EXCEPTION, e.getMessage());
            } catch (Exception e) {
                e.printStackTrace();
                prepareResultForError(prepareResult, PIKSPRException.PLAYER_PLAY_READY_ERROR, e.getMessage());
            }
            return prepareResult;
        }

        @Override
        protected void onPostExecute(PrepareResult prepareResult) {
            onPrepareResult.onPrepareCompleted(prepareResult);
        }
    }

    /**
     * Returns false in every case; release() sets no flag that this reads.
     */
    @Override
    public boolean isReleased() {
        return false;
    }

    /**
     * Prepares synchronously on the calling thread. Every exception is printed and passed on to the
     * caller: an IllegalStateException as it is, any other failure as an IOException.
     */
    public void prepare() throws IllegalStateException, IOException {
        try {
            mediaPlayer.prepare();
        } catch (IllegalStateException e) {
            e.printStackTrace();
            throw e;
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } catch (DrmException e) {
            e.printStackTrace();
            throw new IOException(e);
        } catch (MediaException e) {
            e.printStackTrace();
            throw new IOException(e);
        } catch (AggregateException e) {
            e.printStackTrace();
            throw new IOException(e);
        } catch(IllegalArgumentException e) {
            e.printStackTrace();
            throw new IOException(e);
        } catch (Exception e) {
            e.printStackTrace();
            throw new IOException(e);
        }
    }

    /**
     * Language of the first audio stream that is currently selected, or null when none is
     * selected.
     */
    public String getAudioStreamSelected() {
        String result = null;
        MediaDescription mpd = mediaPlayer.getMediaDescription();

        for (int i = 0; i < mpd.getStreamCount(); i++) {
            MediaStream st = mpd.getStreamAt(i);
            if (st.getMediaInfo().getType().equals(MediaInfo.MediaType.AUDIO) && st.isCurrentlySelected()) {
                result = st.getLanguage();
                break;
            }
        }

        return result;
    }

    @Override
    public String getLicenseHeaders() {
        return null;
    }

    /**
     * The error code starts as the exception code. When the license copy yields a value, that
     * parsed integer replaces it; for example, "123" gives 123. A non-numeric value such as "abc"
     * is logged, and the exception code is kept.
     */
    private PrepareResult prepareResultForError(PrepareResult prepareResult, int exceptionCode, String errorDesc) {
        int errorCode = exceptionCode;
        // The license server may report its own error code inside the license response
        String customData = licenseAcquisitionPlugin != null ? XMLParser.getErrorCodeFromXML(licenseAcquisitionPlugin.getmLicenseCopy()) : null;
        if (customData != null) {
            try {
                errorCode = Integer.parseInt(customData);
            } catch (NumberFormatException e) {
                Log.e(TAG, "NumberFormatException. customData is not a number");
            }
        }

        prepareResult.setResult(PrepareResult.RESULT_TYPE.ERROR);
        prepareResult.setErrorCode(errorCode);
        prepareResult.setErrorDesc(errorDesc);
        return prepareResult;
    }

    /**
     * Built with the same identifyTextStreams call as onTTMLSubtitleSelected, so a position in
     * this array selects the matching track there while the streams stay the same.
     */
    public String[] getTextTracks (){
        ArrayList<Pair<String, TextStreamViewModels.ITextSource>> streams = TextStreamViewModels.identifyTextStreams(new V2MediaPlayerAdapter(mediaPlayer));
        return SubtitleUtil.getPrettySubtitles(streams);
    }

    /**
     * The list lookup happens before the old source is disabled, so an out-of-range position
     * throws, is caught and logged, and leaves the current subtitle enabled. A null source at a
     * valid position disables the current one and enables none.
     */
    @Override
    public void onTTMLSubtitleSelected(int trackPosition){
        try {

            ArrayList<Pair<String, TextStreamViewModels.ITextSource>> subtitles = TextStreamViewModels.identifyTextStreams(new V2MediaPlayerAdapter(mediaPlayer));
            TextStreamViewModels.ITextSource source = subtitles.get(trackPosition).second;

            if (subtitleTextModel != null) {
                subtitleTextModel.DisableSource();
                subtitleTextModel = null;
            }

            if (source != null) {
                source.EnableSource();
                subtitleTextModel = source;
            }
        } catch (Exception e) {
            Log.d(TAG, e.getMessage());
        }
    }

    /**
     * Does nothing until a source has been selected; otherwise it shows the source's text for the
     * given player position.
     */
    public void showTTMLSubtitle(TextView tvSubtitle, long playerPosition){
        if (subtitleTextModel != null){
            String textToShow = subtitleTextModel.GetTextForTime(playerPosition);
            updateSubtitle(tvSubtitle, textToShow);
        }
    }

    /**
     * Text starting with "http" is rendered as HTML through Html.fromHtml, and any other text is
     * set as plain text.
     */
    private void updateSubtitle(TextView subtitleText, String text) {
        if (text.startsWith("http")) {
            subtitleText.setText(Html.fromHtml(text));
        } else {
            subtitleText.setText(text);
        }
    }
}
