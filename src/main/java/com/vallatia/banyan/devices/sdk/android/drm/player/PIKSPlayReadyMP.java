/*
 * Adapts a PlayReady PRMediaPlayer, built through PlayReadySuperFactory, to the PIKSMediaPlayerI
 * interface so callers can drive DRM playback with Android MediaPlayer-style calls and listeners.
 * Each listener setter wraps the android.media listener in a PlayReady listener that forwards
 * events with a null player argument, and most playback calls delegate straight to the wrapped
 * player. Audio track lists, audio selection and the selected audio name come from walking the
 * streams of the current MediaDescription. A caller-set working flag makes duration and position
 * report zero, and an optional license plugin handles license acquisition and supplies a license
 * copy.
 */
package com.vallatia.banyan.devices.sdk.android.drm.player;

import android.content.Context;
import android.net.Uri;
import android.util.Log;
import android.util.Pair;
import android.view.SurfaceHolder;
import android.widget.TextView;

import com.microsoft.playready.AudioInfo;
import com.microsoft.playready.DrmException;
import com.microsoft.playready.IPlayReadyFactory;
import com.microsoft.playready.MediaDescription;
import com.microsoft.playready.MediaPlayer;
import com.microsoft.playready.MediaRepresentation;
import com.microsoft.playready.MediaStream;
import com.microsoft.playready.PRMediaPlayer;
import com.microsoft.playready.PlayReadySuperFactory;
import com.vallatia.banyan.devices.sdk.android.drm.player.subtitles.TextStreamViewModels;
import com.vallatia.banyan.devices.sdk.android.drm.player.subtitles.v1.V1MediaPlayerAdapter;
import com.vallatia.banyan.devices.sdk.android.drm.playready.exception.PIKSPRException;
import com.vallatia.banyan.devices.sdk.android.drm.playready.itemhandler.CustomLicenseAcquisitionPluginV1;
import com.vallatia.banyan.devices.sdk.android.drm.util.SubtitleUtil;

import java.io.IOException;
import java.util.ArrayList;

/**
 * 
 * Implementation that wrap the PlayReady player essentials into a common
 * Mediaplayer interface. in case we want to use PlayReady framework.
 * 
 */
public class PIKSPlayReadyMP implements PIKSMediaPlayerI {

	/**
	 * When true, getDuration and getCurrentPosition return 0 instead of querying the player; it
	 * changes only through setWorking.
	 */
	private boolean isWorking = false;

	private IPlayReadyFactory prFactory;
	private PRMediaPlayer mediaPlayer;
	private CustomLicenseAcquisitionPluginV1 licenseAcquisitionPlugin;		

	/**
	 * Kept so resetListeners can remove the same wrapper instances; each call to
	 * setOnErrorListener or setOnPreparedListener overwrites the reference, so only the latest
	 * wrapper of each kind is removed later.
	 */
	private com.microsoft.playready.MediaPlayer.OnErrorListener actualOnErrorListener;
	private com.microsoft.playready.MediaPlayer.OnPreparedListener actualOnPreparedListener;

	
	/**
	 * The player is created once here; when a plugin is given it receives the context before being
	 * attached, so license requests made while preparing go through it. With a null plugin,
	 * getLicenseCopy returns null.
	 */
	public PIKSPlayReadyMP(Context context, CustomLicenseAcquisitionPluginV1 licenseAcquisitionPlugin){
		this.prFactory= PlayReadySuperFactory.createFactory(context);		
		this.mediaPlayer = prFactory.createPRMediaPlayer();
		this.licenseAcquisitionPlugin = licenseAcquisitionPlugin;
		if (this.licenseAcquisitionPlugin != null) {
			this.licenseAcquisitionPlugin.setContext(context);
			this.mediaPlayer.setLicenseAcquisitionPlugin(licenseAcquisitionPlugin);

		}
		
		
	}

	@Override
	public boolean isReleased() {
		return this.mediaPlayer.isReleased();
	}

	@Override
	public void setAudioStreamType(int type) {
		mediaPlayer.setAudioStreamType(type);
	}

	@Override
	public void setOnErrorListener(android.media.MediaPlayer.OnErrorListener onErrorListener) {
		actualOnErrorListener = new com.microsoft.playready.MediaPlayer.OnErrorListener() {
			
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				// Every PlayReady error reaches the listener with
				// PIKSPRException.PLAYER_PLAY_READY_ERROR as the what code, so the original what
				// value is dropped; only extra passes through, and the player argument is null.
				return onErrorListener.onError(null, PIKSPRException.PLAYER_PLAY_READY_ERROR, extra);
			}
		};
		mediaPlayer.addOnErrorListener(actualOnErrorListener);
	}
	

	@Override
	public void setDisplay(SurfaceHolder sh) {
		mediaPlayer.setDisplay(sh);
	}

	@Override
	public void release() {
		mediaPlayer.release();
	}

	@Override
	public void setOnPreparedListener(android.media.MediaPlayer.OnPreparedListener onPreparedListener) {		
		actualOnPreparedListener = new com.microsoft.playready.MediaPlayer.OnPreparedListener() {
			
			@Override
			public void onPrepared(MediaPlayer mp) {
				onPreparedListener.onPrepared(null);				
			}
		};
		// Listeners are added rather than replaced, so calling this twice leaves both wrappers
		// attached until resetListeners removes the last one.
		mediaPlayer.addOnPreparedListener(actualOnPreparedListener);
	}

	@Override
	public void setOnCompletionListener(android.media.MediaPlayer.OnCompletionListener onCompletionListener) {
		mediaPlayer.addOnCompletionListener(new com.microsoft.playready.MediaPlayer.OnCompletionListener() {
			
			@Override
			public void onCompletion(MediaPlayer mp) {
				onCompletionListener.onCompletion(null);
				
			}
		});
	}

	@Override
	public void setOnSeekCompleteListener(
			android.media.MediaPlayer.OnSeekCompleteListener onSeekCompleteListener) {
		mediaPlayer.addOnSeekCompleteListener(new com.microsoft.playready.MediaPlayer.OnSeekCompleteListener() {
			
			@Override
			public void onSeekComplete(MediaPlayer mp) {
				onSeekCompleteListener.onSeekComplete(null);
				
			}
		});
		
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
		MediaDescription mpd = mediaPlayer.getCurrentMediaDescription();
		ArrayList<String> result = new ArrayList<String>();
		// Only AUDIO streams are counted, in description order, and each contributes the language
		// of its first representation, so list indexes match the position argument of
		// selectAudioTrack. Example: streams video, audio(en), audio(fr) give ["en", "fr"].
		for (int i = 0; i < mpd.getStreamCount(); i++)
		{
			MediaStream stream = mpd.getStreamAt(i);
			if (stream.getStreamType() == MediaStream.StreamType.AUDIO)
			{
				AudioInfo audioInfo = (AudioInfo) stream.getMediaRepresentationAt(0);
				result.add(audioInfo.getLanguage());
			}
		}
		
		return result;
	}

	@Override
	public long getDuration() {
		long res = 0;
		// Returns 0 while the working flag is set or when the player reference is null.
		if (!this.isWorking && this.mediaPlayer != null){
			res = this.mediaPlayer.getDuration();
		}
		return res;
	}

	@Override
	public long getCurrentPosition() {
		
		return this.isWorking ? 0 : this.mediaPlayer.getCurrentPosition();
		
	}

	@Override
	public boolean isPlaying() {
		return this.mediaPlayer.isPlaying();
	}

	@Override
	public void selectAudioTrack(int position) {
		MediaDescription mpd = mediaPlayer.getCurrentMediaDescription();
		MediaStream newAudioStream = null;
		int audioIndex = 0;
			// Every audio stream is deselected and the one whose audio-only index equals position
			// is remembered; with streams video, audio, audio and position 1, the stream at
			// description index 2 is chosen.
			for (int i = 0; i < mpd.getStreamCount(); i++)
		    {        	
		        MediaStream stream = mpd.getStreamAt(i);
		        if ((stream.getStreamType() == MediaStream.StreamType.AUDIO))
		        {
		        	stream.setSelected(false);
		        	if (audioIndex == position)
		        		newAudioStream = mpd.getStreamAt(i);
		        	
		        	audioIndex++;
		        }
		    }

		newAudioStream.setSelected(true);
		// The edited description is handed back to the player so the new selection takes effect.
		mediaPlayer.updateMediaSelection(mpd);

	}

	@Override
	public void pause() {
		this.mediaPlayer.pause();
		
	}

	@Override
	public void start() {
		this.mediaPlayer.start();
		
	}

	@Override
	public void start(int position) {
		// Playback starts before the seek, so the player begins from its current point and then
		// jumps to position.
		this.mediaPlayer.start();		
		this.mediaPlayer.seekTo(position);
		
	}

	@Override
	public void seekTo(int position) {
		this.mediaPlayer.seekTo(position);
		
	}

	@Override
	public void prepareAsync(OnPrepareResultI onPrepareResult) {
		// Preparation completion is reported through the listener registered with
		// setOnPreparedListener.
		this.mediaPlayer.prepareAsync();
		
	}

	@Override
	public void setDataSource(Context context, Uri uri)
			throws IllegalArgumentException, SecurityException,
			IllegalStateException, IOException {
		this.mediaPlayer.setDataSource(uri);
	}

	@Override
	public byte[] getLicenseCopy() {
		byte[] licenseCopy = null;
		if (this.licenseAcquisitionPlugin != null){
			licenseCopy = this.licenseAcquisitionPlugin.getmLicenseCopy();
		}
		return licenseCopy;
	}

	@Override
	public String[] getTextTracks() {
		ArrayList<Pair<String, TextStreamViewModels.ITextSource>> streams = TextStreamViewModels
				.identifyTextStreams(new V1MediaPlayerAdapter(mediaPlayer));
		return SubtitleUtil.getPrettySubtitles(streams);
	}

	@Override
	public void resetListeners() {
		// Removes only the stored prepared and error wrappers; completion, seek, info and bitrate
		// listeners stay attached.
		this.mediaPlayer.removeOnPreparedListener(this.actualOnPreparedListener);
		this.mediaPlayer.removeOnErrorListener(actualOnErrorListener);
		
	}

	@Override
	public void setBitRateChangeListener(final OnBitrateChangeListener onBitrateChangeListener) {
		this.mediaPlayer.addOnRepresentationSwitchListener(new com.microsoft.playready.MediaPlayer.OnRepresentationSwitchListener() {
			
			@Override
			public void onRepresentationSwitch(MediaPlayer mp,
					MediaRepresentation mr, long extra) {
				// Only switches on the selected video stream reach the callback, so audio or
				// unselected-stream representation changes are ignored; the value passed on is the
				// new representation's bit rate.
				if (mr.getParentStream().isSelected() && mr.getParentStream().getStreamType().equals(MediaStream.StreamType.VIDEO))
				{
				    Log.d("", "BIT_RATE: onRepresentationSwitch ");
				    Log.d("", "BIT_RATE: onRepresentationSwitch " + mr.getBitRate());
				    long bitrate = mr.getBitRate();
					onBitrateChangeListener.onChange(bitrate);
				}
				
			}
		});
		
		
	}


	@Override
	public void setOnInfoListener(
			final android.media.MediaPlayer.OnInfoListener onInfoListener) {
		this.mediaPlayer.addOnInfoListener(new com.microsoft.playready.MediaPlayer.OnInfoListener() {
			
			@Override
			public boolean onInfo(MediaPlayer mp, int what, int extra) {
				onInfoListener.onInfo(null, what, extra);
				// Always returns false to the PlayReady player, whatever the wrapped listener
				// returns.
				return false;
			}
		});		
	}

	@Override
	public void stop() {
		this.mediaPlayer.stop();		
	}

	@Override
	public boolean isWorking() {
		return isWorking;
	}

	@Override
	public void setWorking(boolean isWorking) {
		this.isWorking= isWorking;		
	}

	@Override
	public void prepare() throws IllegalStateException, IOException {
		try {
			// DrmException is wrapped in IOException so callers handle only the exceptions this
			// interface method declares.
			this.mediaPlayer.prepare();
		} catch (DrmException e) {
			e.printStackTrace();
			throw new IOException(e);
		}		
	}

	@Override
	public String getAudioStreamSelected() {
		// Stays "und" when no audio stream is selected; otherwise the name of the first selected
		// audio stream in description order is returned. This is the stream name, while
		// audioTrackList reports languages.
		String result = "und"; 
		MediaDescription mpd = mediaPlayer.getCurrentMediaDescription();

		for (int i = 0; i < mpd.getStreamCount(); i++)
	    {        	
	        MediaStream stream = mpd.getStreamAt(i);
	        if (stream.isSelected() && (stream.getStreamType() == MediaStream.StreamType.AUDIO))
	        {
	        	result = stream.getName();
	        	break;
	        }
	    }		
		return result;
	}

	@Override
	public String getLicenseHeaders() {
		//for playready is not necessary
		return null;
	}

	@Override
	public void onTTMLSubtitleSelected(int position) {
		//not needed for playready
	}

	@Override
	public void showTTMLSubtitle(TextView ttmlSubtitle, long start) {
		//not needed for playready
	}

}
