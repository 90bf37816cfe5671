/*
 * Adapts MediaPlayerExo, which is built on ExoPlayer, to the PIKSMediaPlayerI interface. It turns
 * ExoPlayer state changes and errors into android.media.MediaPlayer-style callbacks, and each of
 * those callbacks passes null as the MediaPlayer argument. setDataSource or prepare stores or uses
 * contentUri and builds the player through a renderer builder chosen by contentType; Smooth
 * Streaming and DASH content also get a DRM callback that supplies licence data. prepare(), seekTo
 * and start(int) raise the isPreparing and isSeeking flags, and the next STATE_READY consumes them
 * to fire the prepared and seek-complete listeners. Most control methods go through player and
 * playerControl, which exist only once a player has been built.
 */
package com.vallatia.banyan.devices.sdk.android.drm.player;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;
import android.view.SurfaceHolder;
import android.widget.TextView;

import com.google.android.exoplayer.BehindLiveWindowException;
import com.google.android.exoplayer.ExoPlayer;
import com.google.android.exoplayer.MediaFormat;
import com.google.android.exoplayer.text.Cue;
import com.google.android.exoplayer.util.PlayerControl;
import com.google.android.exoplayer.util.Util;
import com.vallatia.android.devices.drm.exoplayer.EventLogger;
import com.vallatia.android.devices.drm.exoplayer.drm.PIKSMediaDrmCallBack;
import com.vallatia.android.devices.drm.exoplayer.drm.SmoothStreamingTestMediaDrmCallback;
import com.vallatia.android.devices.drm.exoplayer.drm.WidevineMediaDrmCallback;
import com.vallatia.android.devices.drm.exoplayer.renderer.DashRendererBuilder;
import com.vallatia.android.devices.drm.exoplayer.renderer.ExtractorRendererBuilder;
import com.vallatia.android.devices.drm.exoplayer.renderer.HlsRendererBuilder;
import com.vallatia.android.devices.drm.exoplayer.renderer.MediaPlayerExo;
import com.vallatia.android.devices.drm.exoplayer.renderer.SmoothStreamingRendererBuilder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PIKSExoPlayer implements PIKSMediaPlayerI, MediaPlayerExo.Listener {


    /**
     * Passed to the user-agent helper and to each renderer builder.
     */
    private Context context;
    /**
     * Replaced each time a Smooth Streaming or DASH builder is made and never set for HLS or
     * TYPE_OTHER, so getLicenseCopy and getLicenseHeaders return null for those types.
     */
    private PIKSMediaDrmCallBack drmCallback;
    private EventLogger eventLogger;
    private TextView subtitleTextView;
    /**
     * One of the TYPE_ constants, fixed at construction; it picks the renderer builder when the
     * player is first built.
     */
    private int contentType;
    /**
     * Request headers handed to the DRM callback for Smooth Streaming and DASH content.
     */
    private HashMap<String, String> drmHeaders;
    /**
     * True from the moment a player is built until player.prepare() has run, and set again by
     * onError to re-prepare the same player.
     */
    private boolean playerNeedsPrepare;
    private MediaPlayerExo.Listener listener;

    private MediaPlayerExo player;
    /**
     * Taken from the player when it is built; pause, stop and both seek methods go through it.
     */
    private PlayerControl playerControl;
    /**
     * Set by prepare() and by STATE_PREPARING, cleared by onReady; it makes the next READY fire
     * the prepared and seek-complete callbacks.
     */
    private boolean isPreparing;
    /**
     * Set by seekTo and start(int), cleared by onReady, so the READY that ends a seek fires the
     * seek-complete callback.
     */
    private boolean isSeeking;

    private MediaPlayer.OnInfoListener onInfoListener;
    private MediaPlayer.OnPreparedListener onPreparedListener;
    private MediaPlayer.OnErrorListener onErrorListener;
    private MediaPlayer.OnCompletionListener onCompletionListener;
    private MediaPlayer.OnSeekCompleteListener onSeekCompleteListener;
    private OnBitrateChangeListener onBitrateChangeListener;
    private Uri contentUri;
    /**
     * Last size reported by onVideoSizeChanged; both stay 0 until the first report.
     */
    private int width;
    private int height;
    /**
     * Only stored and returned for callers; nothing in this class reads it.
     */
    private boolean isWorking;
    /**
     * Null when the three-argument constructor is used; licensor goes to both DRM callbacks, while
     * encryptionKey goes only to the DASH one.
     */
    private String licensor;
    private String encryptionKey;

    /**
     * Each cue overwrites the view's text, so only the last cue in a batch stays on screen. An
     * empty batch, which means that no cue is showing, clears the text. Cues are ignored until
     * showTTMLSubtitle has supplied a view.
     */
    private MediaPlayerExo.CaptionListener captionListener = new MediaPlayerExo.CaptionListener() {
        @Override
        public void onCues(List<Cue> cues) {
            if (cues != null) {
                if (subtitleTextView != null) {
                    subtitleTextView.setText("");
                    for (Cue cue : cues) {
                        subtitleTextView.setText(cue.text);
                    }
                }
            }
        }
    };
    //DO nothing for the moment
    private MediaPlayerExo.Id3MetadataListener metaDataListener = new MediaPlayerExo.Id3MetadataListener() {
        @Override
        public void onId3Metadata(Map<String, Object> metadata) {
        }
    };



    /**
     * Values for contentType; each selects one renderer builder in getRendererBuilder.
     */
    public static final int TYPE_DASH = 0;
    public static final int TYPE_SS = 1;
    public static final int TYPE_HLS = 2;
    public static final int TYPE_OTHER = 3;
    public static final String TAG = PIKSExoPlayer.class.getName();

    /**
     * Nothing is built here; the player is created on the first setDataSource or prepare, with
     * licensor and encryptionKey left null.
     */
    public PIKSExoPlayer(Context context, int contentType, HashMap<String, String> drmHeaders) {
        this.context = context;
        this.contentType = contentType;
        this.drmHeaders = drmHeaders;
    }

    public PIKSExoPlayer(Context context, int contentType, HashMap<String, String> drmHeaders, String licensor) {
        this.context = context;
        this.contentType = contentType;
        this.drmHeaders = drmHeaders;
        this.licensor = licensor;

    }

    public PIKSExoPlayer(Context context, int contentType, HashMap<String, String> drmHeaders, String licensor, String encryptionKey) {
        this.context = context;
        this.contentType = contentType;
        this.drmHeaders = drmHeaders;
        this.licensor = licensor;
        this.encryptionKey = encryptionKey;

    }

    /**
     * The player is created once and then reused until release(). prepare() runs only for a new
     * player or when playerNeedsPrepare was set again, as onError does. contentUri must already be
     * set because the renderer builder reads it.
     */
    private void preparePlayer(boolean playWhenReady) {
        if (player == null) {
            // Listeners are attached before prepare() below so the state changes and errors it
            // causes reach this object.
            player = new MediaPlayerExo(getRendererBuilder());
            player.addListener(this);
            player.setCaptionListener(captionListener);
            player.setMetadataListener(metaDataListener);
            playerNeedsPrepare = true;
            player.setInfoListener(eventLogger);
            player.setInternalErrorListener(eventLogger);
            playerControl = player.getPlayerControl();

        }
        if (playerNeedsPrepare) {
            player.prepare();
            playerNeedsPrepare = false;
        }

        // Applied on every call, even when prepare is skipped, so prepare() on an existing player
        // also resumes playback.
        player.setPlayWhenReady(playWhenReady);
    }

    /**
     * Runs on every transition to STATE_READY. The prepared listener fires only when a prepare
     * ends, and the seek-complete listener when a prepare or a seek ends; a READY after buffering
     * mid-stream reaches neither.
     */
    private void onReady() {
        if (isPreparing) {
            onPrepare();
        }
        // Prepared is reported before seek complete; after prepare(), a single READY fires both,
        // in that order.
        if ((isPreparing || isSeeking) && onSeekCompleteListener != null) {
            onSeekCompleteListener.onSeekComplete(null);
        }
        // Both flags are cleared so that a READY after later buffering fires neither callback
        // again.
        isPreparing = false;
        isSeeking = false;
    }



    /**
     * Smooth Streaming and DASH content each get a fresh DRM callback, which replaces drmCallback;
     * every builder gets the same user agent from Util.getUserAgent with a fixed application name.
     */
    private MediaPlayerExo.RendererBuilder getRendererBuilder() {
        String userAgent = Util.getUserAgent(context, "ExoPlayerDemo");
        MediaPlayerExo.RendererBuilder builder;
        switch (contentType) {
            case TYPE_SS:
                drmCallback = new SmoothStreamingTestMediaDrmCallback(drmHeaders, licensor);
                builder = new SmoothStreamingRendererBuilder(context, userAgent, contentUri.toString(),
                        drmCallback);
                break;
            case TYPE_DASH:
                drmCallback = new WidevineMediaDrmCallback(drmHeaders, licensor, encryptionKey);
                builder = new DashRendererBuilder(context, userAgent, contentUri.toString(),
                        drmCallback);
                break;
            case TYPE_HLS:
                builder = new HlsRendererBuilder(context, userAgent, contentUri.toString());
                break;
            case TYPE_OTHER:
                // Unlike the other builders, this one is given the Uri itself rather than its
                // string form.
                builder = new ExtractorRendererBuilder(context, userAgent, contentUri);
                break;
            default:
                // An unknown contentType such as 4 is accepted by the constructors and fails only
                // here, when the player is first built.
                throw new IllegalStateException("Unsupported type: " + contentType);
        }
        return builder;
    }

    @Override
    public boolean isReleased() {
        // Also true before the first setDataSource, as there is no player to use yet.
        return player == null;
    }

    @Override
    public void setAudioStreamType(int audioStreamType) {

    }

    @Override
    public void setOnErrorListener(MediaPlayer.OnErrorListener onErrorListener) {
        this.onErrorListener = onErrorListener;
    }

    @Override
    public void setOnPreparedListener(MediaPlayer.OnPreparedListener onPreparedListener) {
        this.onPreparedListener = onPreparedListener;
    }

    @Override
    public void setOnCompletionListener(MediaPlayer.OnCompletionListener onCompletionListener) {
        this.onCompletionListener = onCompletionListener;
    }

    @Override
    public void setOnSeekCompleteListener(MediaPlayer.OnSeekCompleteListener onSeekCompleteListener) {
        this.onSeekCompleteListener = onSeekCompleteListener;
    }

    @Override
    public void setDisplay(SurfaceHolder sh) {
        // Before the player is built the holder is ignored, so this must be called again after
        // setDataSource or prepare.
        if(player!=null && sh!=null) {
            player.setSurface(sh.getSurface());
        }
    }

    @Override
    public void release() {
        // A later prepare or setDataSource then builds a new player.
        if (player != null) {
            player.release();
            player = null;
        }
    }

    @Override
    public float getVideoWidth() {
        // The cached int is widened to float; it is 0 before any size report.
        return width;
    }

    @Override
    public float getVideoHeight() {
        return height;
    }

    @Override
    public ArrayList<String> audioTrackList() {
        // One entry per audio track in track order, holding the format's language, which can be
        // null; the list index is the position selectAudioTrack expects.
        ArrayList<String> audioTracks = new ArrayList<>();
        int audioTrackCount = player.getTrackCount(MediaPlayerExo.TYPE_AUDIO);
        for (int i = 0; i < audioTrackCount; i++) {
            MediaFormat format = player.getTrackFormat(MediaPlayerExo.TYPE_AUDIO, i);
            audioTracks.add(format.language);
        }
        return audioTracks;
    }

    @Override
    public void selectAudioTrack(int position) {
        // position indexes the list returned by audioTrackList.
        player.setSelectedTrack(MediaPlayerExo.TYPE_AUDIO, position);
    }

    @Override
    public long getDuration() {
        return player.getDuration();
    }

    @Override
    public long getCurrentPosition() {
        // Returns 0 while no player exists, before the first build or after release.
        return player!=null ? player.getCurrentPosition() : 0;
    }

    @Override
    public boolean isPlaying() {
        // False until a player has been built, since playerControl is set only then.
        return playerControl != null && playerControl.isPlaying();
    }

    @Override
    public void pause() {
        playerControl.pause();
    }

    @Override
    public void start() {
        // Only sets play-when-ready; it does not build or prepare a player.
        player.setPlayWhenReady(true);
    }

    @Override
    public void start(int offset) throws IOException {
        // Seeks to offset milliseconds without changing play-when-ready; the flag makes the READY
        // after the seek fire onSeekComplete.
        isSeeking = true;
        playerControl.seekTo(offset);
    }

    @Override
    public void seekTo(int offset) throws IOException {
        isSeeking = true;
        // offset is in milliseconds; completion is reported through isSeeking at the next READY.
        playerControl.seekTo(offset);
    }

    @Override
    public void prepareAsync(OnPrepareResultI onPrepareResultI) {
        // Prepares through prepare(); the outcome reaches the prepared or error listener through
        // state changes, and an IOException is only printed.
        try {
            prepare();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setDataSource(Context context, Uri url) throws IllegalArgumentException, SecurityException, IllegalStateException, IOException {
        // Also starts preparation with play-when-ready true, so a later prepare() call does not
        // prepare again. A player built for an earlier address is released, since its renderer
        // builder keeps that address.
        release();
        this.contentUri = url;
        preparePlayer(true);
    }

    @Override
    public byte[] getLicenseCopy() {
        // Null until a Smooth Streaming or DASH player has been built.
        return drmCallback != null ? drmCallback.getLicenseCopy() : null;
    }

    @Override
    public void resetListeners() {
        // Only the prepared and error listeners are cleared; the completion, seek, info and
        // bitrate listeners stay.
        this.onPreparedListener = null;
        this.onErrorListener = null;
    }

    @Override
    public void setBitRateChangeListener(OnBitrateChangeListener onBitrateChangeListener) {
        this.onBitrateChangeListener = onBitrateChangeListener;
    }

    @Override
    public void stop() {
        // Pauses only; the player and its position remain until release().
        playerControl.pause();
    }

    @Override
    public void prepare() throws IllegalStateException, IOException {
        // Repeated calls reuse the player and skip prepare() unless playerNeedsPrepare was set
        // again. The next READY is still reported as prepared, as after a pause (a restart).
        isPreparing = true;
        preparePlayer(true);
    }

    @Override
    public void setOnInfoListener(MediaPlayer.OnInfoListener onInfoListener) {
        this.onInfoListener = onInfoListener;
    }

    @Override
    public boolean isWorking() {
        return isWorking;
    }

    @Override
    public void setWorking(boolean isWorking) {
        this.isWorking = isWorking;
    }

    private void onInfoChanged() {
        // No MediaPlayer info code is mapped, so what and extra are both -1; this runs on each
        // BUFFERING state.
        if (onInfoListener != null) {
            onInfoListener.onInfo(null, -1, -1);
        }

    }

    private void onCompletion() {
        if (onCompletionListener != null) {
            onCompletionListener.onCompletion(null);
        }
    }

    private void onPrepare() {
        if (onPreparedListener != null) {
            onPreparedListener.onPrepared(null);
        }

    }

    @Override
    public String[] getTextTracks() {
        String[] data = null;
        // Returns null rather than an empty array when there are no text tracks; otherwise it
        // holds languages in track order, matching the positions onTTMLSubtitleSelected takes.
        if (player.getTrackCount(MediaPlayerExo.TYPE_TEXT) == 0) {
            data = null;
        } else {
            data = new String[player.getTrackCount(MediaPlayerExo.TYPE_TEXT)];
            for (int i = 0; i < player.getTrackCount(MediaPlayerExo.TYPE_TEXT); i++) {
                MediaFormat format = player.getTrackFormat(MediaPlayerExo.TYPE_TEXT, i);
                data[i] = format.language;
                Log.d("MediaplayerExo", "1879 Language " + format.language);
            }
        }
        return data;
    }

    @Override
    public String getAudioStreamSelected() {
        return null;
    }

    @Override
    public String getLicenseHeaders() {
        // Custom data from the DRM callback, or null when none was built.
        return drmCallback != null ? drmCallback.getCustomData() : null;
    }

    @Override
    public void showTTMLSubtitle(TextView subtitleTextView, long millisecondsUTC) {
        // The latest view passed in gets the cues, as the view can be created again.
        this.subtitleTextView = subtitleTextView;
    }

    @Override
    public void onTTMLSubtitleSelected(int position) {
        // position indexes the array from getTextTracks.
        player.setSelectedTrack(MediaPlayerExo.TYPE_TEXT, position);
    }

    @Override
    public void onStateChanged(boolean playWhenReady, int playbackState) {
        switch (playbackState) {
            case ExoPlayer.STATE_BUFFERING:
                Log.d("EXO", "STATE_BUFFERING");
                // Each BUFFERING reaches the info listener, while STATE_IDLE maps to no callback.
                onInfoChanged();
                break;
            case ExoPlayer.STATE_ENDED:
                Log.d("EXO", "STATE_ENDED");
                // ENDED becomes the completion callback.
                onCompletion();
                break;
            case ExoPlayer.STATE_IDLE:
                Log.d("EXO", "STATE_IDLE");
                break;
            case ExoPlayer.STATE_PREPARING:
                Log.d("EXO", "STATE_PREPARING");
                // Marks preparing here too, so the build started by setDataSource, which does not
                // touch isPreparing, still reports onPrepared at READY.
                isPreparing = true;
                break;
            case ExoPlayer.STATE_READY:
                Log.d("EXO", "STATE_READY");
                onReady();
                break;
            default:
                break;
        }
    }

    /**
     * A BehindLiveWindowException cause re-prepares the same player. An IOException cause is
     * reported with a parsed licence error code, any other exception as MEDIA_ERROR_UNKNOWN.
     */
    @Override
    public void onError(Exception e) {
        if (isBehindLiveWindowException(e)) {
            Log.d(TAG, "isBehindLiveWindowException");
            try {
                // Forces preparePlayer to call player.prepare() again on the existing player
                // instead of building a new one.
                playerNeedsPrepare = true;
                prepare();
            } catch (IOException prepareException) {
                prepareException.printStackTrace();
            }
        } else if (isIOException(e)) {
            if (onErrorListener != null) {
                // The parsed code becomes what and extra is 0; a message ending in
                // LicenceAcquisitionError:42 yields 42.
                onErrorListener.onError(null, getLicenseAcquisitionErrorCode(e.getMessage()), 0);
            }
        } else if (onErrorListener != null) {
            onErrorListener.onError(null, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        }
    }

    /**
     * Returns 0 when the message is null, lacks the marker, or its last colon-separated part is
     * not an integer; "LicenceAcquisitionError: 42" gives 0 because Integer.valueOf rejects the
     * leading space.
     */
    private int getLicenseAcquisitionErrorCode(String message) {
        int errorCode = 0;
        if (message != null) {
            if (message.contains("LicenceAcquisitionError")) {
                final String[] items = message.split(":");
                final String last = items[items.length - 1];
                try {
                    errorCode = Integer.valueOf(last);
                } catch (NumberFormatException exception) {
                    exception.printStackTrace();
                }
            }
        }
        return errorCode;
    }

    private boolean isBehindLiveWindowException(Exception e) {
        // Only the direct cause is tested, not the exception itself or deeper causes.
        return e.getCause() != null && e.getCause() instanceof BehindLiveWindowException;
    }

    private boolean isIOException(Exception e) {
        return e.getCause() != null && e.getCause() instanceof IOException;
    }


    @Override
    public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
        Log.d("EXO", "onVideoSizeChanged: {videoWidth:" + width + ";videoHeight:" + height + "}");
        this.width = width;
        this.height = height;
    }

    @Override
    public void onBitrateChange(long bitrate) {
        // Forwarded only when a listener was set; no bitrate is stored here.
        if (onBitrateChangeListener != null) {
            onBitrateChangeListener.onChange(bitrate);
        }
    }
}
