package com.vallatia.banyan.devices.sdk.android.drm.player;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.microsoft.playready2.AggregateException;
import com.microsoft.playready2.DrmException;
import com.microsoft.playready2.MediaException;
import com.vallatia.banyan.devices.sdk.android.dm.TamperDetector;
import com.vallatia.banyan.devices.sdk.android.drm.delegate.CastDelegate;
import com.vallatia.banyan.devices.sdk.android.drm.delegate.LivePromptData;
import com.vallatia.banyan.devices.sdk.android.drm.player.microsoft.MSPlayerErrorConst;
import com.vallatia.banyan.devices.sdk.android.drm.player.subtitles.SubtitlesLoader;
import com.vallatia.banyan.devices.sdk.android.drm.player.subtitles.PNGSubtitles;
import com.vallatia.banyan.devices.sdk.android.drm.player.task.HeartBeatTask;
import com.vallatia.banyan.devices.sdk.android.drm.playready.delegate.LicenseAcquirerDelegateStore;
import com.vallatia.banyan.devices.sdk.android.drm.playready.exception.PIKSPRException;
import com.vallatia.banyan.devices.sdk.android.drm.playready.itemhandler.CustomLicenseAcquisitionPluginV1;
import com.vallatia.banyan.devices.sdk.android.drm.playready.itemhandler.CustomLicenseAcquisitionPluginV2;
import com.vallatia.banyan.devices.sdk.android.drm.playready.util.CustomDataConfig;
import com.vallatia.banyan.devices.sdk.android.drm.playready.util.LanguageUtil;
import com.vallatia.banyan.devices.sdk.android.drm.playready.util.LicenseUtil;
import com.vallatia.banyan.devices.sdk.android.drm.playready.util.XMLParser;
import com.vallatia.banyan.devices.sdk.android.drm.util.SubtitleUtil;
import com.vallatia.mediaplayer.android.core.notification.EventHandler;
import com.vallatia.mediaplayer.android.core.notification.PlayerEvent;
import com.vallatia.whitebeam.cordova.event.AnalyticsInfo;
import com.vallatia.whitebeam.cordova.event.WhiteBeamEventHelper;
import com.vallatia.whitebeam.cordova.outputblocker.DMOutputListener;
import com.vallatia.whitebeam.cordova.outputblocker.event.OutputEvent;
import com.vallatia.whitebeam.cordova.utils.AudioContentObserver;
import com.squareup.otto.Subscribe;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * This represents the PIKS Player. It drives the playback of the video, its control view,
 * subtitles, audio tracks, live prompt and analytics events.
 * 
 * The PlayReady objects are passed as parameters in the constructor from the Parent application
 * and are used when the player is created. Communication with the external application is
 * achieved by posting events on the {@link EventHandler}; these can be received when the Parent
 * Activity is registered for such events.
 */
public final class PIKSPlayer implements WhiteBeamEventHelper.PlaybackCallback {

	private static final int HEARTBEAT_DEFAULT_TIME = 30;
	private static final String TAG = PIKSPlayer.class.getName();
	private static final long SECONDS_IN_MILLIS = 1000;
	private static final long PROGRESS_TIMER_PERIOD = SECONDS_IN_MILLIS / 10;
	private static final int HIDE_CONTROLS_TIME = (int) (5 * SECONDS_IN_MILLIS);
	public static final String MS_PLAYER = "MS_PLAYER";
	public static final String EXO_PLAYER = "EXO_PLAYER";

	private Activity context;
	private SurfaceHolder mHolder;
	private boolean scaleNeeded;
	private View playerView;
	private PIKSMediaPlayerI mediaPlayer;
	private SurfaceView mVideoSurface;
	private String videoUrl;
	private CustomLicenseAcquisitionPluginV1 laPluginV1;
	private CustomLicenseAcquisitionPluginV2 laPluginV2;
	private boolean surfaceAdded;
	private CustomDataConfig licenseCustomDataConfig;
	private boolean alreadyPlayed;
	private boolean isAdvertisement;
	private long startFrom;
	private ProgressBar progressBarBuffering;
	private String videoTitle;
	private String analyticsContentId;
	private VideoControlView controlView;
	private boolean drmPlayerInitialized;
	private Timer progressTimer;
	private TextView mSubtitleTextView;
	private boolean mIsMSSdkContent;
	private String subtitleType;
	private ImageView mSubtitleImageView;
	private ImageView mPackShotImageView;

	private String advertisementMessage;

	/** Bitrate of current profile */
	private long bitrate;

	/** Event Bus Static Instance to help post events between observables **/
	private static EventHandler eventHandler = EventHandler.getInstance();

	private CastDelegate castDelegate;

	protected Drawable mPackShot;

	/** Subtitle TextView Click Animation **/
	private View.OnClickListener mSubtitleOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			animateButton(v);
		}
	};

	/** Select Subtitle to be shown in the Drop List **/
	private AdapterView.OnItemSelectedListener mSubtitleTrackSelectedListener = new AdapterView.OnItemSelectedListener() {

		@Override
		public void onItemSelected(AdapterView<?> adapterView, View v,
				int position, long id) {
			Log.d(TAG, "onItemSelected position " + position);
			PIKSPlayer.this.animateButton(adapterView);
			PIKSPlayer.this.animateButton(v);
			TextView txtView = (TextView) v;
			txtView.setText(null);
			doOnSubtitleItemSelected(position);
		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {

		}
	};

	/** Select Language to be played in the Drop List **/
	private AdapterView.OnItemSelectedListener onAudioTrackSelectedListener = new AdapterView.OnItemSelectedListener() {

		@Override
		public void onItemSelected(AdapterView<?> adapterView, View v,
				int position, long id) {
			Log.d(TAG, "audio track " + position);
			PIKSPlayer.this.selectAudioTrack(position);
		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {

		}
	};

	/** Play Button Click Event **/
	private View.OnClickListener onPlayListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			doOnPlayClick();
		}
	};

	/** Pause Button Click Event observer **/
	private View.OnClickListener onPauseListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			doOnPauseClick();
		}
	};

	/** The paused by inactivity status of the SDK Player. **/
	protected boolean mPausedByInactivity = false;

	/** The seek bar listener modification method. **/
	private SeekBar.OnSeekBarChangeListener onSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			// seek bar stop tracking event called when progress thumb is moved
			// and user lifts finger
			long duration = mediaPlayer.getDuration();
			// The seek bar is read as thousandths of the duration. For a 120000 ms video and
			// progress 500 this gives (120000 / 1000) * 500 = 60000 ms. The division runs first,
			// so any remainder below 1000 ms is dropped before scaling.
			long newPosition = (duration / 1000) * seekBar.getProgress();
			whiteBeamEventHelper.postUserSeek(videoUrl, mediaPlayer
					.getCurrentPosition(), newPosition);
			seekToBackground((int) newPosition, false);
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			cancelHideTask();
			// The progress timer is stopped while the thumb is dragged so it doesn't move the seek
			// bar under the finger. The seek restarts it if the player is playing.
			cancelProgressTimer();
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			// seek bar progress updated
			if (mediaPlayer != null) {
				long duration = mediaPlayer.getDuration();
				controlView.updateTime(progress, duration);
				updateSubtitles();
			}
		}
	};

	private View.OnClickListener onDoneListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			animateButton(v);
			closePlayer();
		}
	};

	private View.OnClickListener onBackgroundClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			startHideControlTask();
		}
	};

	private View.OnClickListener onLanguageIconListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			animateButton(v);
			startHideControlTask();
		}
	};

	private Timer controlViewTimer;

	private HideControlTask hideTask;

	private String deviceIdHash;

	private int currentSubtitleItem;

	private int currentLanguageItem;

	private String playerType;

	private LicenseAcquirerDelegateStore licenseAcquirerDelegateStore;

	private String encryptionKey;

	private boolean isLive;

	private HeartBeatTask heartBeatTask;

	private Timer heartBeatTimer;

	protected int promptTime = 3600 * 1000;

	protected String promptMessage = "";

	protected String promptButtonText = "OK";

	protected ShowLivePromptTask mShowLivePromptTask;

	protected Timer mShowLivePromptTimer;

	protected static final int PROMPT_PAUSE_TIME = 5000;

	private VideoPauseTask mVideoPauseTask;

	protected Timer mVideoPauseTimer;

	protected boolean seekToTaskRunning;

	private AnalyticsInfo analyticsInfo;

	private AudioContentObserver audioContentObserver;

	private WhiteBeamEventHelper whiteBeamEventHelper;

	private Dialog livePrompt;

	private Runnable fastForwardRewindUpdater;

	private Handler fastForwardRewindHandler = new Handler();

	private boolean autoIncrement;

	private boolean autoDecrement;

	private int jumpFactor = 1;

	private boolean isNoTouchScreen;

	private DMOutputListener mOutputListener;

	private Runnable playbackCompletedForAdvRunnable;

	public PIKSPlayer(Activity context, PlayerData playerData,
			long startFrom, boolean isAdvertisement, SurfaceHolder mHolder,
			PIKSMediaPlayerI mediaPlayer, AnalyticsInfo analyticsInfo) {
				
		// getPlayerType() must not be null; it is dereferenced here and again in
		// determineMediaPlayer.
		mIsMSSdkContent = playerData.getPlayerType().equals(MS_PLAYER);
		
		Log.d(TAG, "PIKSPlayer constructor 2");
		String videoUrl = playerData.getMainContent();
		// This constructor always plays the main content, whatever isAdvertisement says.
		analyticsInfo.getEventInfo().setActualVideoShownUrl(videoUrl);
		
		Log.d("EXO", "PIKSPlayer constructor 2: resume point:" + startFrom);
		setPlayerData(context, playerData, startFrom, isAdvertisement, mHolder, analyticsInfo, videoUrl);
		
		// The player is supplied before initialize(), so the first start() uses it instead of
		// creating one.
		this.mediaPlayer = mediaPlayer;
        initialize();
	}

	/**
	 * Set up Piks Player here. Get Reference to the Activity instantiating the Player.
	 * 
	 * @param context
	 *            Activity Instance
	 * @param playerData
	 *            Data describing the content to be played
	 * @param startFrom
	 *            From which time in the video the player should start
	 * @param isAdvertisement
	 *            Whether the advertisement is played instead of the main content
	 * @param mHolder
	 *            SurfaceHolder instance from the UI
	 * @param analyticsInfo
	 *            Analytics information of the playback
	 */
	public PIKSPlayer(Activity context, PlayerData playerData,
			long startFrom, boolean isAdvertisement, SurfaceHolder mHolder,
			AnalyticsInfo analyticsInfo) {

		Log.d(TAG, "PIKSPlayer constructor 1");
		
		String videoUrl = null;
		if (isAdvertisement) {
			// Advertisements play the first pre-media entry. An empty list throws here.
			videoUrl = playerData.getPreMedia().get(0);
		} else {
			videoUrl = playerData.getMainContent();
		}
		analyticsInfo.getEventInfo().setActualVideoShownUrl(videoUrl);
		
		//set player
		setPlayerData(context, playerData, startFrom, isAdvertisement, mHolder, analyticsInfo, videoUrl);
		
		initialize();
	}

	private void setPlayerData(Activity context, PlayerData playerData, long startFrom, boolean isAdvertisement, SurfaceHolder mHolder, AnalyticsInfo analyticsInfo, String videoUrl) {
		this.analyticsContentId = playerData.getAnalyticsContentId();
		this.context = context;
		this.videoUrl = videoUrl;
		this.videoTitle = playerData.getVideoTitle();
		this.startFrom = startFrom;
		this.isAdvertisement = isAdvertisement;
		this.mHolder = mHolder;
		this.analyticsInfo = analyticsInfo;
		this.advertisementMessage = playerData.getAdvertisementMessage();
		setLaPluginV1(playerData.getLaPluginV1());
		setLaPluginV2(playerData.getLaPluginV2());
		setPackShotUrl(playerData.getPackShotUrl());
		setCastDelegate(playerData.getCastDelegate());
		setSubtitleType(playerData.getSubtitleType());
		setPromptSettings(playerData.getLivePromptSettings());
		setLicenseAcquirerDelegateStore(playerData.getLicenseAcquirerDelegateStore());		
		setPlayerType(playerData.getPlayerType());
		// This must run after setPromptSettings. For live content setIsLive schedules the prompt at
		// once with promptTime, so the configured timeout has to be in place first.
		setIsLive(playerData.getIsLive());
		setEncryptionKey(playerData.getEncryptionKey());
	}
	
	@Subscribe
	public void onOutputEvent(OutputEvent outputEvent) {
		// Only connections are handled. The video is paused and hidden, and error 1403 carries the
		// output type. A disconnection does nothing.
		if (outputEvent.isConnected()) {
			Log.d(TAG, "External device detected:" + outputEvent.getType());
			pause();
			mVideoSurface.setVisibility(View.GONE);
			postError(PIKSPRException.PLAYER_EXTERNAL_DEVICE_DETECTED,
					outputEvent.getType());
		}
	}

	private void initialize() {
		isNoTouchScreen = isNoTouchScreen();

		whiteBeamEventHelper = new WhiteBeamEventHelper(context, this);

		// Register for Bus events.
		eventHandler.register(this);

		initializeVolumeChangeEventProcess();

		mOutputListener = DMOutputListener.getInstance(context);

		// Retrieve the playerView from the reflected object.
		int piks_player_Id = context.getResources().getIdentifier("piks_player", "id",
				context.getPackageName());
		playerView = context.findViewById(piks_player_Id);

		playerView.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {

					private int scaleCounter;

					@SuppressLint("NewApi")
					@Override
					public void onGlobalLayout() {
						Log.d("", "onGlobalLayout");
						// Layout passes before the first prepare are ignored without counting.
						// After that the video is scaled on exactly two passes, and then the
						// listener removes itself.
						if (scaleCounter < 2 && scaleNeeded) {
							scaleCounter++;
							scaleVideo();
						} else {
							return;
						}
						if (scaleCounter == 2) {
							// removeOnGlobalLayoutListener exists only from API 16, so older
							// levels use the deprecated method.
							if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
								playerView.getViewTreeObserver()
										.removeGlobalOnLayoutListener(this);
							} else {
								playerView.getViewTreeObserver()
										.removeOnGlobalLayoutListener(this);
							}
						}
					}
				});

		// Retrieve the progressBar View from the reflected object.
		int progressBarBufferingID = context.getResources().getIdentifier(
				"progressBarBuffering", "id", context.getPackageName());
		progressBarBuffering = (ProgressBar) context
				.findViewById(progressBarBufferingID);
		progressBarBuffering.setVisibility(View.VISIBLE);

		// Get Hold of the TextView for subtitles navigation
		int textViewSubtitle = context.getResources().getIdentifier(
				"textViewSubtitle", "id", context.getPackageName());
		mSubtitleTextView = (TextView) context.findViewById(textViewSubtitle);

		// Get Hold of the Image View for subtitles presentation
		int imageSubtitle = context.getResources().getIdentifier(
				"imageViewSubtitle", "id", context.getPackageName());
		mSubtitleImageView = (ImageView) context.findViewById(imageSubtitle);

		int imagePackShotID = context.getResources().getIdentifier(
				"packshotImageView", "id", context.getPackageName());
		mPackShotImageView = (ImageView) context.findViewById(imagePackShotID);

		controlViewTimer = new Timer();

		// The listener consumes every touch and acts only on ACTION_UP, which toggles the
		// controls. performClick keeps click handling for accessibility.
		playerView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_UP:
					Log.d(TAG, "ACTION_UP");

					// For live content any touch counts as activity. It cancels a pending
					// inactivity pause and restarts the prompt countdown.
					if (isLive) {
						stopVideoPauseTask();
						startLivePromptTimer();
					}

					showHideControlPanel(false);
					v.performClick();
					break;
				default:
					break;
				}
				return true;
			}
		});
	}

	private void createMediaPlayer(String videoUrl) {

		boolean exist = checkVideoPath(videoUrl);
		if (!exist) {
			postError(PIKSPRException.PLAYER_FILE_DOES_NOT_EXIST, "File does not exist");
			return;
		}

		// Initialize MediaPlayer. If needed depending on device, use MS
		// Play ready 2.0 library.

		mediaPlayer = determineMediaPlayer(context, videoUrl);

		if (mediaPlayer != null) {
			try {
				// Parse the Url
				Uri myUri = Uri.parse(videoUrl);

				// Set Surface for Video Playback
				mediaPlayer.setDataSource(context, myUri);

				initializeMediaPlayer();
				return;

			} catch (IllegalArgumentException e) {
				e.printStackTrace();
				postError(PIKSPRException.PLAYER_EXTERNAL_DEVICE_ILLEGAL_ARGUMENT_EXCEPTION,
						e.getMessage());
			} catch (IllegalStateException e) {
				e.printStackTrace();
				postError(PIKSPRException.PLAYER_EXTERNAL_DEVICE_ILLEGAL_STATE_EXCEPTION, e.getMessage());
			} catch (SecurityException e) {
				e.printStackTrace();
				postError(PIKSPRException.PLAYER_EXTERNAL_DEVICE_ILLEGAL_SECURITY_EXCEPTION,
						e.getMessage());
			} catch (PIKSPRException e) {
				e.printStackTrace();
				postError(e.getExtra(), e.getDescription());
			} catch (DrmException e) {
				e.printStackTrace();
				postError(PIKSPRException.PLAYER_EXTERNAL_DEVICE_DRM_EXCEPTION, e.getMessage());
			} catch (IOException e) {
				e.printStackTrace();
				postError(PIKSPRException.PLAYER_EXTERNAL_DEVICE_IO_EXCEPTION, e.getMessage());
			}

			// Setting the player up failed and its error is posted: the half-built player is
			// released and cleared, so that start() does not prepare it.
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	/**
	 * Called once the media player is prepared
	 */
	private void onMediaPlayerPrepared() {
		Log.d(TAG, "prepared controlView " + controlView);
		surfaceAdded = true;
		// Only the first prepare builds the control view, subtitles, languages and cast, and
		// starts playback. Later prepares, such as the restart after the cellular prompt, only
		// unblock the controls and restart the progress timer.
		if (controlView == null) {
			controlView = addControlView();

			controlView.setSubtitleText(mSubtitleTextView);
			controlView.setTotalTime(mediaPlayer.getDuration());

			startHideControlTask();
			if (!isAdvertisement) {
				startHeartBeatTask();
			}

			addLanguages(mediaPlayer, controlView);
			// Try to playback the video
			tryPlay();

			// The control view was just created, so this toggle shows it.
			showHideControlPanel(false);
			// initialise Cast attributes before playback;

			// if mediaplayer is already casting there is no need to
			// re-cast it. Only cast it if necessary.
			if (castDelegate != null && !castDelegate.isCasting()) {
				Log.d(TAG, "initializeCast: mediaPlayer widht:"
						+ mediaPlayer.getVideoWidth()
						+ "; mediaPlayer height:" + mediaPlayer.getVideoHeight()
						+ "mPackshot: " + mPackShot);
				castDelegate.initializeCast(mediaPlayer,
						mVideoSurface.getHolder(), mPackShot,
						mPackShotImageView, context);

			} else if (castDelegate != null) {
				Log.d(TAG, "is casting");
				castDelegate.setMediaPlayer(mediaPlayer);
			}

			// Advertisements get a null subtitle list instead of the player's tracks.
			if (isAdvertisement) {
				String jsonOptions = null;
				controlView.addSubtitleItems(jsonOptions);
			} else {
				addSubtitles(mediaPlayer, controlView);
			}
		} else {
			// Enable controls
			controlView.blockControls(false);
			startProgressTimer();
		}
		// This enables the global layout listener, which rescales the video on the next two layout
		// passes.
		scaleNeeded = true;
	}

	/**
	 * Check if file exists for this url
	 * 
	 * @param videoUrl
	 *            Video Url to be checked
	 * @return true if the url is remote or the local file exists
	 */
	private boolean checkVideoPath(String videoUrl) {
		// URLs starting with "http", which includes https, are accepted unchecked. Anything else
		// is treated as a local path and must exist. A null URL fails too; the caller posts the
		// error for both.
		if (videoUrl != null) {
			// check if it's just locally stored file
			if (!videoUrl.startsWith("http")) {
				// Check for file existence
				File file = new File(videoUrl);
				if (!file.exists()) {
					return false;
				}
			}
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Determine media player to be used for this url
	 * 
	 * @param context
	 *            Current Activity context
	 * @param videoUrl
	 *            Video Url to be used
	 * @return Corresponding Mediaplayer object
	 */
	private PIKSMediaPlayerI determineMediaPlayer(Context context, String videoUrl) {
		Log.d(TAG, "determineMediaPlayer for " + videoUrl);
		PIKSMediaPlayerI mp = null;
		TamperDetector tamperDetector = new TamperDetector();
		// When tampering is detected, no player is created and null is returned.
		if (tamperDetector.tamperDetected().equals(
				TamperDetector.TAMPER_TYPE.NONE)) {
			File file = new File(videoUrl);
			String fileTypeName = file.getName();
			// The choice depends only on the file name's extension. mp4, 3gp and mkv use the
			// native player, and m3u8 always uses the Exo player.
			String extension = MimeTypeMap.getFileExtensionFromUrl(fileTypeName);
			if (extension.equals("mp4") || extension.equals("3gp")
					|| extension.equals("mkv") || extension.equals("m3u8")) {

				if (extension.equals("m3u8")) {

					Log.d("EXO", "Exoplayer created HLS");
					mp = new PIKSExoPlayer(context,
							PIKSExoPlayer.TYPE_HLS, getDRMHeaders(),
							getLicenseServer());

				} else {

					Log.d("EXO", "Native created");
					mp = new PIKSNativeMP(context);
					
				}
			} else {

				// Outside those extensions, playerType decides. Only the mpd branch passes the
				// encryption key.
				if (playerType.equals(EXO_PLAYER)) {
					if (extension.equals("mpd")) {
						Log.d("EXO", "Exoplayer created DASH");
						mp = new PIKSExoPlayer(context,
								PIKSExoPlayer.TYPE_DASH, getDRMHeaders(),
								getLicenseServer(), encryptionKey);
					} else {
						Log.d("EXO", "Exoplayer created SS");
						mp = new PIKSExoPlayer(context,
								PIKSExoPlayer.TYPE_SS, getDRMHeaders(),
								getLicenseServer());
					}
				} else {
					Log.d("EXO", "PlayReady created");
					int sdk = android.os.Build.VERSION.SDK_INT;
					// API levels 14 to 18 use the V1 plugin. Every other level, including any
					// below 14, uses the V2 plugin.
					switch (sdk) {
					case Build.VERSION_CODES.ICE_CREAM_SANDWICH:
					case Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1:
					case Build.VERSION_CODES.JELLY_BEAN:
					case Build.VERSION_CODES.JELLY_BEAN_MR1:
					case Build.VERSION_CODES.JELLY_BEAN_MR2:
						mp = new PIKSPlayReadyMP(context, getLaPluginV1());
						break;

					default:
						mp = new PIKSPlayReadyMPV2(context, getLaPluginV2());
					}
				}
			}
		}

		return mp;
	}

	/**
	 * Get Error Desc to be posted
	 * 
	 * @param errorCode
	 *            Error code in hexadecimal form
	 * @return the description to be posted
	 */
	private String getErrorDesc(String errorCode) {
		// Only this one code is swapped for a string resource. Every other code is returned
		// unchanged as the description.
		if (MSPlayerErrorConst.LIC_UNKNOWN_OUTPUT_PLAYENABLER_REQUIRED
				.equalsIgnoreCase(errorCode)) {

			int errorStringId = context
					.getResources()
					.getIdentifier("player_drm_error_800A3905", "string",
							context.getPackageName());
			errorCode = context.getResources().getString(errorStringId);
		}
		return errorCode;
	}

	/**
	 * Post an error event to registered activity
	 * 
	 * @param errorCode
	 *            Error code posted
	 * @param errorDesc
	 *            Error Description posted
	 */
	private void postError(int errorCode, String errorDesc) {
		PlayerEvent playerEvent = new PlayerEvent();
		playerEvent.setResult(PlayerEvent.Result.ERROR);
		playerEvent.setErrorCode(errorCode);
		playerEvent.setErrorDesc(errorDesc);

		// The current position is attached as startFrom only while the player is not released, so
		// the receiver can resume from it.
		if (mediaPlayer != null && !mediaPlayer.isReleased()) {
			HashMap<String, String> data = new HashMap<String, String>();
			data.put("startFrom",
					Long.toString(mediaPlayer.getCurrentPosition()));
			playerEvent.setData(data);
		}

		postEventOnUIThread(playerEvent);

	}

	/**
	 * Post Event to the UI Thread
	 * 
	 * @param playerEvent
	 *            Player Event to be sent
	 */
	private void postEventOnUIThread(final PlayerEvent playerEvent) {
		// postError is also called from background threads, such as the seek and wake-up tasks, so
		// the bus post is moved to the UI thread.
		context.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				eventHandler.post(playerEvent);
			}
		});
	}

	private void postComplete() {

		if (isAdvertisement) {
			showHideControlPanel(true);
			showProgressBar();
			// For advertisements the controls are hidden and the spinner is shown for 2000 ms
			// before completion is handled. Once playbackCompletedForAdvRunnable is set,
			// isClickActionAllowed refuses every click action.
			Timer hideControlPanelTimer = new Timer();
			playbackCompletedForAdvRunnable = createPlaybackCompletedForAdvRunnable();
			hideControlPanelTimer.schedule(
					createTimerTask(playbackCompletedForAdvRunnable), 2000);
		} else {
			playbackCompleted();
		}
	}

	private Runnable createPlaybackCompletedForAdvRunnable() {
		return new Runnable() {

			@Override
			public void run() {
				playbackCompleted();
			}
		};
	}

	private TimerTask createTimerTask(final Runnable runnable) {
		return new TimerTask() {

			@Override
			public void run() {
				context.runOnUiThread(runnable);
			}
		};
	}

	private void playbackCompleted() {
		Log.d(TAG, "playbackCompleted");

		if (mediaPlayer != null && !mediaPlayer.isReleased()) {
			long duration = mediaPlayer.getDuration();

			// The seek bar is filled to the end before the player is released.
			controlView.updateSeekBar(duration, duration);

			PlayerEvent playerEvent = new PlayerEvent();
			playerEvent.setResult(PlayerEvent.Result.OK);
			playerEvent.setDescription("COMPLETE");
			// Post Event to Event Handler
			// Posted before release(), as closePlayer does, so the receivers still find the player
			// (getDeviceIdHash reads it).
			eventHandler.post(playerEvent);
			release();

		}
	}

	/**
	 * Set Default Width & Height of Video
	 */
	private void scaleVideo() {
		Log.d(TAG, "scaleVideo");
		if (mediaPlayer != null) {
			int videoSurfaceViewGroupId = context.getResources().getIdentifier(
					"videoSurfaceViewGroup", "id", context.getPackageName());
			View videoFrameLayout = playerView
					.findViewById(videoSurfaceViewGroupId);
			videoFrameLayout.setBackgroundColor(Color.BLACK);

			int videoSurfaceID = context.getResources().getIdentifier(
					"videoSurface", "id", context.getPackageName());
			View videoSurface = playerView.findViewById(videoSurfaceID);

			int videoFrameWidth = videoFrameLayout.getWidth();
			int videoFrameHeight = videoFrameLayout.getHeight();
			float videoWidth = mediaPlayer.getVideoWidth();
			float videoHeight = mediaPlayer.getVideoHeight();
			float ratioWidth = videoFrameWidth / videoWidth;
			float ratioHeight = videoFrameHeight / videoHeight;
			float aspectRatio = videoWidth / videoHeight;

			Log.d(TAG, "scaleVideo: {videoFrameWidth:" + videoFrameWidth
					+ ";videoFrameHeight:" + videoFrameHeight + ";videoWidth:"
					+ videoWidth + ";videoHeight:" + videoHeight
					+ ";ratioWidth:" + ratioWidth + ";ratioHeight:"
					+ ratioHeight + ";aspectRatio:" + aspectRatio + "}");

			ViewGroup.LayoutParams layoutParams = videoSurface
					.getLayoutParams();

			// This fits the video inside the frame and keeps its aspect ratio. A frame of
			// 1920x1080 with a 640x480 video gives ratios 3 and 2.25, so the height is fixed at
			// 1080 and the width becomes 1080 * 1.333 = 1440.
			if (ratioWidth > ratioHeight) {
				layoutParams.width = (int) (videoFrameHeight * aspectRatio);
				layoutParams.height = videoFrameHeight;
			} else {
				// Example: a frame of 1920x1200 with a 1280x720 video gives ratios 1.5 and 1.667.
				// The width stays 1920 and the height becomes 1920 / 1.778 = 1080.
				layoutParams.width = videoFrameWidth;
				layoutParams.height = (int) (videoFrameWidth / aspectRatio);
			}

			videoSurface.setLayoutParams(layoutParams);
		}
	}
	
	/**
	 * There is no null check on mediaPlayer, so this may only be called while a player exists. It
	 * also force-hides the controls.
	 */
	public void scaleVideoOnChange() {
		int videoSurfaceViewGroupId = context.getResources().getIdentifier(
				"videoSurfaceViewGroup", "id", context.getPackageName());
		View videoFrameLayout = playerView
				.findViewById(videoSurfaceViewGroupId);
		videoFrameLayout.setBackgroundColor(Color.BLACK);

		int videoSurfaceID = context.getResources().getIdentifier(
				"videoSurface", "id", context.getPackageName());
		View videoSurface = playerView.findViewById(videoSurfaceID);

		int videoFrameWidth = videoFrameLayout.getWidth();
		int videoFrameHeight = videoFrameLayout.getHeight();
		float videoWidth = mediaPlayer.getVideoWidth();
		float videoHeight = mediaPlayer.getVideoHeight();
		
		ViewGroup.LayoutParams layoutParams = videoSurface
				.getLayoutParams();
		
		// the frame dimensions are swapped for the new orientation
		int swappedWidth = videoFrameHeight;
		int swappedHeight = videoFrameWidth;
		
		float ratioWidth = swappedWidth / videoWidth;
		float ratioHeight = swappedHeight / videoHeight;
		float aspectRatio = videoWidth / videoHeight;
		
		// Unlike scaleVideo, a tie fits the height. For swapped sizes 1920x1080 and a 1280x720
		// video, both ratios are 1.5, giving 1920x1080.
		if (ratioWidth >= ratioHeight) {
			layoutParams.width = (int) (swappedHeight * aspectRatio);
			layoutParams.height = swappedHeight;
		} else {
			layoutParams.width = swappedWidth;
			layoutParams.height = (int) (swappedWidth / aspectRatio);
		}
		videoSurface.setLayoutParams(layoutParams);
		showHideControlPanel(true);
	}

	private VideoControlView addControlView() {

		ControlViewCallbackContainer callback = new ControlViewCallbackContainer();
		callback.setPlayButtonListener(onPlayListener);
		callback.setPauseButtonListener(onPauseListener);
		callback.setDoneButtonListener(onDoneListener);
		callback.setSeekBarListener(onSeekBarChangeListener);
		callback.setAudioTrackSelectedListener(onAudioTrackSelectedListener);
		callback.setBackGroundViewListener(onBackgroundClickListener);
		callback.setLanguageIconListener(onLanguageIconListener);
		callback.setVideoControlViewCallback(new VideoControlViewCallback() {

			@Override
			public void onControlViewAdded() {
				// The hide countdown is not restarted while fast forward or rewind is active, so
				// the speed label stays visible.
				if (!autoIncrement && !autoDecrement) {
					startHideControlTask();
				}
			}

			@Override
			public void onControlViewRemoved() {
				cancelHideTask();
			}
		});
		callback.setSubtitleSelectedListener(mSubtitleTrackSelectedListener);
		callback.setSubtitleOnClickListener(mSubtitleOnClickListener);

		return new VideoControlView(context,
				playerView, videoTitle, callback, isAdvertisement,
				advertisementMessage, isNoTouchScreen);
	}

	public void cancelHideTask() {
		if (hideTask != null) {
			hideTask.cancel();
		}
	}

	public void doOnSubtitleItemSelected(int position) {
		Log.d(TAG, "doOnSubtitleItemSelected position=" + position
				+ ", currentSubtitleItem=" + currentSubtitleItem);
		// Item positions are one ahead of the audio track list: position 1 reads entry 0, and
		// position 0 posts no change event. subtitleType must not be null here.
		if (currentSubtitleItem != position) {
			ArrayList<String> audioTracks = mediaPlayer.audioTrackList();
			if (position > 0 && audioTracks != null) {
				if (audioTracks.size() > position - 1) {
					Log.d(TAG, "doOnSubtitleItemSelected audioTracks size "
							+ audioTracks.size());
					String languageSelected = LanguageUtil
							.languageNameToIso6391(audioTracks
									.get(position - 1));
					whiteBeamEventHelper.postSubtitlesChanged(videoUrl,
							mediaPlayer.getCurrentPosition(), languageSelected);
				}
			}
			stopSubtitles();
			if (subtitleType.equals("TTML")) {
				onTTMLSubtitleSelected(position);
			} else if (subtitleType.equals("PNG")) {
				PNGSubtitles.getInstance().executeSubtitlesLoader(context,
						new SubtitlesLoader(), position);
			}
			currentSubtitleItem = position;
		}
	}

	private void onTTMLSubtitleSelected(int position) {
		Log.d(TAG, "onTTMLSubtitleSelected");

		mediaPlayer.onTTMLSubtitleSelected(position);
	}

	private void addLanguages(PIKSMediaPlayerI mediaPlayer,
			VideoControlView controlView) {
		ArrayList<String> audioTracks = mediaPlayer.audioTrackList();

		ArrayList<String> prettyAudioList = LanguageUtil
				.from3LetterToLanguageName(audioTracks);
		
		controlView.addLanguageItems(prettyAudioList);
	}

	protected void stopSubtitles() {
		Log.d(TAG, "stopSubtiles");
		mSubtitleTextView.setText("");
		mSubtitleImageView.setImageDrawable(null);
		mSubtitleImageView.invalidate();
	}

	/**
	 * Add Subtitles to Controls
	 * 
	 * @param mediaPlayer
	 *            Media player providing the text tracks
	 * @param controlView
	 *            Control view receiving the subtitle items
	 */
	private void addSubtitles(PIKSMediaPlayerI mediaPlayer,
			VideoControlView controlView) {
		Log.d(TAG, "addSubtitles");
		if (subtitleType.equals("TTML")) {
			addTTMLSubtitles(mediaPlayer, controlView);
		} else if (subtitleType.equals("PNG")) {
			PNGSubtitles.getInstance().addPNGSubtitles(context, controlView);
		}
	}

	/**
	 * Add TTML Subtitles to Controls
	 * 
	 * @param mediaPlayer
	 *            Media player providing the text tracks
	 * @param controlView
	 *            Control view receiving the subtitle items
	 */
	private void addTTMLSubtitles(PIKSMediaPlayerI mediaPlayer,
			VideoControlView controlView) {
		Log.d(TAG, "addTTMLSubtitles");
		String[] subs = mediaPlayer.getTextTracks();

		controlView.addSubtitleItems(subs);
	}

	/**
	 * Get device Id hash from the license data
	 * 
	 * @return deviceIdHash
	 */
	public String getDeviceIdHash() {
		byte[] license = mediaPlayer.getLicenseCopy();
		
		CustomDataConfig configdata;
		// Exo player content reads the config from the license headers; other players parse the
		// license bytes.
		if (playerType.equals(EXO_PLAYER)) {
			configdata = LicenseUtil.getConfigDataFromHeaders(mediaPlayer.getLicenseHeaders());
		} else {
			configdata = LicenseUtil.getConfigData(license);
		}
		
		// When no config is found, the previously cached hash is returned, which is null before
		// any success.
		if (configdata != null) {
			deviceIdHash = configdata.getDeviceIdHash();
		}
		return deviceIdHash;
	}

	public void selectAudioTrack(int position) {
		// Reselecting the current item does nothing. currentLanguageItem starts at 0, so choosing
		// the first item before any other is also a no-op. Failures are logged, but playback still
		// resumes and the position is still recorded.
		if (currentLanguageItem != position) {
			try {
				mediaPlayer.selectAudioTrack(position);
				whiteBeamEventHelper.postLanguageChangeEvent(videoUrl,
						mediaPlayer.getCurrentPosition(), mediaPlayer
								.getAudioStreamSelected(), isAdvertisement);
			} catch (Exception e) {
				e.printStackTrace();
			}
			tryPlay();
			controlView.refreshView(true);
			currentLanguageItem = position;
		}
	}

	/**
	 * Show or hide control view depend on current status of view or it could
	 * force hiding by forceHide variable.
	 * 
	 * @param forceHide
	 *            hide the control view whatever its current status
	 */
	private void showHideControlPanel(boolean forceHide) {
		if (controlView != null) {
			// This toggles: a showing panel is hidden, and a hidden one is shown. forceHide always
			// hides.
			if (forceHide || controlView.isShowing()) {
				controlView.hide();
			} else {
				controlView.disableProgressBar(isLive);

				if (mediaPlayer != null) {
					controlView.show(mediaPlayer.isPlaying(), null, null);
				} else {
					controlView.show(true, null, null);
				}
			}
		}
	}

	/**
	 * User has pressed play button we should show pause button, hide himself
	 * and play video.
	 */
	public void doOnPlayClick() {
		Log.d(TAG, "doOnPlayClick");
		if (isClickActionAllowed()) {
			setAutoIncrement(false);
			setAutoDecrement(false);
			jumpFactor = 1;

			View v = controlView.getPlayButton();

			animateButton(v, true);

			controlView.show(true, null, null);

			startHideControlTask();

			whiteBeamEventHelper.postUserResume(videoUrl,
					mediaPlayer.getCurrentPosition(), isAdvertisement);
			controlView.refreshView(true);
			tryPlay();
		}
	}

	private boolean isClickActionAllowed() {
		// User actions are accepted only after the first prepare has created the control view, only
		// while a player exists (an error or release() clears it), and only while no advertisement
		// completion is pending.
		if (controlView != null && mediaPlayer != null && playbackCompletedForAdvRunnable == null) {
			return true;
		} else {
			Log.d(TAG, "controlView or mediaPlayer is null or advertisement is releasing");
			return false;
		}
	}

	/**
	 * User has paused the video
	 */
	public void doOnPauseClick() {
		Log.d(TAG, "doOnPauseClick");
		if (isClickActionAllowed()) {
			setAutoIncrement(false);
			setAutoDecrement(false);
			jumpFactor = 1;

			if (controlView != null) {
				View v = controlView.getPauseButton();

				animateButton(v, false);
			}
			controlView.show(false, null, null);
			whiteBeamEventHelper.postUserPause(videoUrl,
					mediaPlayer.getCurrentPosition(), isAdvertisement);
			controlView.refreshView(false);
			pause();
		}
	}

	public void pause() {
		// The pause happens only while playing. The progress timer is cancelled either way.
		if (mediaPlayer != null && mediaPlayer.isPlaying()) {
			mediaPlayer.pause();
		}
		cancelProgressTimer();
	}

	public void cancelProgressTimer() {
		if (progressTimer != null) {
			// A cancelled java.util.Timer can't schedule again. Nulling it lets startProgressTimer
			// and seek completion create a fresh one.
			progressTimer.cancel();
			progressTimer = null;

		}
	}

	/**
	 * Play video
	 * 
	 * @throws PIKSPRException
	 */
	public void start() throws PIKSPRException {
		Log.d(TAG, "initializing mediaPlayer start");

		// There are three paths. With no player, or a released one, a player is created and
		// prepared. For non-MS content, or MS content already initialized, playback starts. MS
		// content on its first start is initialized and prepared instead of played.
		if (mediaPlayer == null || mediaPlayer.isReleased()) {
			Log.d(TAG, "initializing mediaPlayer");
			createMediaPlayer(videoUrl);
			// Without a player (creating it failed) there is nothing to prepare.
			if (mediaPlayer == null) {
				return;
			}
			prepareMediaPlayer();
		} else if (!mIsMSSdkContent || drmPlayerInitialized) {
			Log.d(TAG, "PIKS - MediaPlayer starting");
			startPlayback();
			Log.d(TAG, "PIKS - MediaPlayer started");
			startProgressTimer();
		} else { // needed when MS SDK is used
			Log.d(TAG, "initializing MS SDK player");
			// This is set before preparing because prepareMediaPlayer calls onMediaPlayerPrepared
			// synchronously for MS content, and the next start() must take the playback path.
			drmPlayerInitialized = true;

			initializeMediaPlayer();
			prepareMediaPlayer();
		}
	}

	public void startProgressTimer() {

		if (controlView != null) {
			// Only one progress timer exists at a time. It updates the seek bar every
			// PROGRESS_TIMER_PERIOD, which is 1000 / 10 = 100 ms.
			if (progressTimer == null) {
				progressTimer = new Timer();
				progressTimer.schedule(new ProgressTimerTask(), PROGRESS_TIMER_PERIOD,
						PROGRESS_TIMER_PERIOD);
			}
		}
	}

	/**
	 * Initialize media player for use
	 * 
	 * @throws PIKSPRException
	 */
	public void initializeMediaPlayer() throws PIKSPRException {
		int videoSurfaceId = context.getResources().getIdentifier(
				"videoSurface", "id", context.getPackageName());

		mVideoSurface = (SurfaceView) playerView.findViewById(videoSurfaceId);

		// The listeners are cleared and set again each time. MS content goes through this twice:
		// on creation and on its first start.
		mediaPlayer.resetListeners();
		
		setMediaPlayerListener();

		// Attach Media Player to the Display.
		setDisplay(mediaPlayer, mHolder);

	}

	/**
	 * Set display with non null holder.
	 * 
	 * @param mediaPlayer
	 *            Media player to attach
	 * @param holder
	 *            Surface holder to attach to
	 * @throws PIKSPRException
	 */
	private void setDisplay(PIKSMediaPlayerI mediaPlayer, SurfaceHolder holder)
			throws PIKSPRException {
		try {
			mediaPlayer.setDisplay(holder);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			throw new PIKSPRException(PIKSPRException.WHAT_SETTING_PLAYER,
					PIKSPRException.EXTRA_SETTING_SURFACE_VIEW_ERROR, e.getMessage());
		}
	}

	private void tryPlay() {
		try {
			start();

		} catch (PIKSPRException e) {
			postError(e.getExtra(), e.getDescription());
		}
	}

	/**
	 * Sets MediaPlayer listeners
	 */
	private void setMediaPlayerListener() {

		mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {

			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				return onMediaPlayerError(what, extra);
			}
		});

		mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

			@Override
			public void onPrepared(MediaPlayer mp) {
				Log.d(TAG, "prepared");
				onMediaPlayerPrepared();
			}
		});

		mediaPlayer
				.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

					@Override
					public void onCompletion(MediaPlayer mp) {

						postComplete();
					}
				});

		mediaPlayer.setBitRateChangeListener(new OnBitrateChangeListener() {

			@Override
			public void onChange(final long bitRate) {
				onBitRateChange(bitRate);
			}
		});
		
		
		mediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {

			@Override
			public boolean onInfo(MediaPlayer mp, int what, int extra) {
				Log.d(TAG, "network onInfo what:" + what + ", extra:" + extra);

				if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
					showProgressBar();

					// Each buffering start adds one to the count and stamps the start time. The
					// matching end adds the elapsed time; a start at 10000 ms and an end at 12500
					// ms add 2500 ms. Both figures are reset to 0 after every playback event is
					// posted.
					analyticsInfo.getEventInfo().setBufferingEvents(analyticsInfo.getEventInfo().getBufferingEvents() + 1);
					analyticsInfo.getEventInfo().setBufferingTimeStart(System.currentTimeMillis());
					
				} else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
					hideProgressBar();

					long time = System.currentTimeMillis() - analyticsInfo.getEventInfo().getBufferingTimeStart();
					analyticsInfo.getEventInfo().setBufferingTime(analyticsInfo.getEventInfo().getBufferingTime() + time);
				}

				// Returning false leaves the info event unconsumed.
				return false;
			}
		});		

		mediaPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {

			@Override
			public void onSeekComplete(MediaPlayer mp) {
				// The spinner shown by seekToBackground is hidden once a seek completes.
				onBufferingEnd();
			}
		});
	}

	/**
	 * Called after onBufferingEnd and after onSeekComplete callbacks
	 */
	private void onBufferingEnd() {
		// This touches a view directly, so it must run on the UI thread. hideProgressBar posts it
		// there.
		progressBarBuffering.setVisibility(View.GONE);
	}

	/**
	 * Called on onBufferingStart callback
	 */
	private void showProgressBar() {
		setWorking(mediaPlayer, true);
		context.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				progressBarBuffering.setVisibility(View.VISIBLE);
			}
		});
	}

	private void setWorking(PIKSMediaPlayerI mediaPlayer, boolean isWorking) {
		if (mediaPlayer != null) {
			mediaPlayer.setWorking(isWorking);
		}
	}

	/**
	 * Called on onBufferingEnd callback
	 */
	private void hideProgressBar() {
		setWorking(mediaPlayer, false);
		context.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				onBufferingEnd();
			}
		});
	}

	private void startPlayback() {
		// External output blocks playback on touch devices only. DLNA is reported as "CAST" and
		// any other connection as "HDMI".
		if (!isNoTouchScreen() && mOutputListener.isExternalConnection()) {
			if (mOutputListener.isDLNAConnected()) {
				postError(PIKSPRException.PLAYER_EXTERNAL_DEVICE_DETECTED, "CAST");
			} else {
				postError(PIKSPRException.PLAYER_EXTERNAL_DEVICE_DETECTED, "HDMI");
			}
		} else {
			long duration = mediaPlayer.getDuration();
			long position = mediaPlayer.getCurrentPosition();
			try {
				// restart from the beginning when the end has been reached
				if (position >= duration) {
					mediaPlayer.seekTo(0);
				}

				// Seek to the resume position on the first playback
				if (!alreadyPlayed && startFrom > 0 && startFrom < duration) {
					// The resume seek runs on a Timer thread with zero delay. SeekToTask starts
					// playback and then seeks with playbackFromSeeking true, so the play analytics
					// are posted after the seek completes instead of here.
					Timer seekToTimer = new Timer();
					seekToTimer.schedule(new SeekToTask(), 0);
				} else {
					mediaPlayer.start();
					progressBarBuffering.setVisibility(View.GONE);
					analyticsInfo = whiteBeamEventHelper.postPlayEvent(analyticsInfo);
					analyticsInfo = getAnalyticsInfoForStartAssetPlaybackEvent(analyticsInfo, alreadyPlayed, 0);
					analyticsInfo = whiteBeamEventHelper.startAssetPlaybackEvent(analyticsInfo);
				}
				// Set on every path, so the resume seek to startFrom happens at most once per
				// PIKSPlayer.
				alreadyPlayed = true;
			} catch (IOException e) {
				e.printStackTrace();
				postError(PIKSPRException.PLAYER_EXTERNAL_DEVICE_IO_EXCEPTION, e.getMessage());
			} catch (DrmException e) {
				e.printStackTrace();
				postError(PIKSPRException.PLAYER_EXTERNAL_DEVICE_DRM_EXCEPTION, e.getMessage());
			} catch (MediaException e) {
				e.printStackTrace();
				postError(PIKSPRException.PLAYER_EXTERNAL_DEVICE_MEDIA_EXCEPTION,
						e.getMessage());
			} catch (AggregateException e) {
				e.printStackTrace();
				postError(PIKSPRException.PLAYER_EXTERNAL_DEVICE_AGGREGATE_EXCEPTION,
						e.getMessage());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Seek to background method.
	 * 
	 * @param position
	 *            The position to seek to
	 * @param playbackFromSeeking
	 *            Whether the playback events are posted once the seek is done
	 */
	public void seekToBackground(final long position, final boolean playbackFromSeeking) {

		// A seek requested while another is running is dropped, not queued. The flag is set only
		// once doInBackground runs and is cleared in onPostExecute.
		if (!seekToTaskRunning) {
			Log.d(TAG, "Current SeekTo Task: CREATED");
			context.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (!isNoTouchScreen && controlViewTimer != null) {
						// On touch devices a seek also schedules the controls to hide after
						// HIDE_CONTROLS_TIME. Controls stay blocked until the seek task finishes.
						hideTask = new HideControlTask();
						controlViewTimer.schedule(hideTask,
								HIDE_CONTROLS_TIME);
					}

					progressBarBuffering.setVisibility(View.VISIBLE);
					controlView.blockControls(true);
				}
			});

			final AsyncTask<Void, Void, Void> seekToTask = new AsyncTask<Void, Void, Void>() {

				@Override
				protected Void doInBackground(Void... params) {
					seekToTaskRunning = true;
					try {
						Log.d(TAG, "mediaPlayer.seekTo 1");
						mediaPlayer.seekTo((int) position);
						Log.d(TAG, "mediaPlayer.seekTo 2");
						// This restarts the seek bar updates with no initial delay, but only if
						// playback is running and no timer exists.
						if (mediaPlayer.isPlaying() && progressTimer == null) {
							progressTimer = new Timer();
							progressTimer.schedule(new ProgressTimerTask(), 0,
									PROGRESS_TIMER_PERIOD);
						}

					} catch (IOException e) {
						e.printStackTrace();
						postError(PIKSPRException.PLAYER_EXTERNAL_DEVICE_IO_EXCEPTION,
								e.getMessage());
					} catch (DrmException e) {
						e.printStackTrace();
						postError(PIKSPRException.PLAYER_EXTERNAL_DEVICE_DRM_EXCEPTION,
								e.getMessage());
					} catch (MediaException e) {
						e.printStackTrace();
						postError(PIKSPRException.PLAYER_EXTERNAL_DEVICE_MEDIA_EXCEPTION,
								e.getMessage());
					} catch (AggregateException e) {
						e.printStackTrace();
						postError(PIKSPRException.PLAYER_EXTERNAL_DEVICE_AGGREGATE_EXCEPTION,
								e.getMessage());
					} catch (Exception e) {
						e.printStackTrace();
					}
					return null;
				}

				@Override
				protected void onPostExecute(Void result) {
					seekToTaskRunning = false;
					controlView.refreshView(true);
					controlView.blockControls(false);
					
					if (playbackFromSeeking) {
						analyticsInfo = whiteBeamEventHelper.postPlayEvent(analyticsInfo);
						analyticsInfo = getAnalyticsInfoForStartAssetPlaybackEvent(analyticsInfo, false, position);
						analyticsInfo = whiteBeamEventHelper.startAssetPlaybackEvent(analyticsInfo);
					}
					
					super.onPostExecute(result);
				}
			};

			// From API 11 on, execute() runs AsyncTasks one at a time on a shared serial executor.
			// The thread pool lets this seek run alongside other tasks.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				seekToTask
						.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			} else {
				seekToTask.execute();
			}
		}
	}

	public AnalyticsInfo getAnalyticsInfoForStartAssetPlaybackEvent(AnalyticsInfo analyticsInfo, boolean alreadyPlayed, long playbackTime) {
		analyticsInfo.getEventInfo().setVideoTitle(videoTitle);
		analyticsInfo.getEventInfo().setAlreadyPlayed(alreadyPlayed);	
		analyticsInfo.getEventInfo().setAnalyticsContentId(analyticsContentId);
		analyticsInfo.getEventInfo().setAdvertisement(isAdvertisement);
		analyticsInfo.getEventInfo().setPlaybackTime(playbackTime);
		analyticsInfo.getEventInfo().setVideoDuration(mediaPlayer.getDuration());
		analyticsInfo.getEventInfo().setVideoHeight(mediaPlayer.getVideoHeight());
		analyticsInfo.getEventInfo().setVideoWidth(mediaPlayer.getVideoWidth());
		return analyticsInfo;
	}
	
	private void closePlayer() {
		PlayerEvent playerEvent = new PlayerEvent();
		playerEvent.setResult(PlayerEvent.Result.OK);
		playerEvent.setDescription("DONE");

		// The position is read before release() so the DONE event can carry it as startFrom.
		if (mediaPlayer != null && !mediaPlayer.isReleased()) {
			HashMap<String, String> data = new HashMap<String, String>();
			data.put("startFrom",
					Long.toString(mediaPlayer.getCurrentPosition()));
			playerEvent.setData(data);
		}

		// Post Event to Event Handler
		eventHandler.post(playerEvent);

		release();
	}

	public void release() {
		// Cleanup Timers, Media Player & Resources
		if (hideTask != null && controlViewTimer != null) {
			// After this the hide timer is null, so startHideControlTask and seekToBackground no
			// longer schedule hide tasks.
			hideTask.cancel();
			controlViewTimer.cancel();
			controlViewTimer = null;
		}

		if (mShowLivePromptTask != null) {
			stopLivePromptTask();
		}

		if (mVideoPauseTask != null) {
			stopVideoPauseTask();
		}

		cancelProgressTimer();

		// kill MediaPlayer
		if (mediaPlayer != null) {

			mediaPlayer.pause();
			if (mediaPlayer != null) {
				mediaPlayer.setDisplay(null);

				// The native release runs off the calling thread, on the instance taken here.
				// mediaPlayer is cleared at once, so nothing uses the instance being released and
				// the thread can't release or clear a player created after this.
				final PIKSMediaPlayerI releasedPlayer = mediaPlayer;
				mediaPlayer = null;
				Thread thread = new Thread() {
					@Override
					public void run() {
						releasedPlayer.release();
					}
				};

				thread.start();

				
			}
		}
		
		if (controlView != null) {
			controlView.release();
		}

		stopHeartBeat();
		unregisterEventHandlers();
		releaseVolumeChangeEventProcess();		
	}

	/**
	 * Cancels the heartbeat task and its Timer, which ends the Timer's thread.
	 */
	private void stopHeartBeat() {
		if (heartBeatTask != null) {
			heartBeatTask.cancel();
			heartBeatTimer.cancel();
		}
	}

	private void unregisterEventHandlers() {
		// The bus throws IllegalArgumentException when this object is not registered. Since both
		// calls share one try, that case also skips whiteBeamEventHelper.unregister().
		try {
			if (eventHandler != null) {
				eventHandler.unregister(this);
			}
			if (whiteBeamEventHelper != null) {
				whiteBeamEventHelper.unregister();
			}
		} catch (IllegalArgumentException e) {
			Log.d(TAG, "Event handler " + eventHandler
					+ " was already unregistered");
		}
	}

	/**
	 * Prepare the media player. MS SDK content is treated as already
	 * prepared.
	 */
	private void prepareMediaPlayer() {
		Log.d(TAG, "PIKS - mIsMSSdkContent:" + mIsMSSdkContent);
		// MS SDK content skips prepareAsync and is treated as prepared immediately.
		if (mIsMSSdkContent) {
			onMediaPlayerPrepared();
		} else {			
			Log.d(TAG, "PIKS - MediaPlayer preparing");

			// Block Controls till video player is prepared
			if (controlView != null) {
				controlView.blockControls(true);
			}
			
			// The requested timestamp keeps the first request time across later prepares.
			if (analyticsInfo.getEventInfo().getVideoRequestedTimeStamp() == 0) {			
				analyticsInfo.getEventInfo().setVideoRequestedTimeStamp(System.currentTimeMillis());
			}			
			analyticsInfo = whiteBeamEventHelper.postLoadEvent(analyticsInfo);
			analyticsInfo = whiteBeamEventHelper.postVideoRequestedEvent(analyticsInfo);
			

			mediaPlayer.prepareAsync(new OnPrepareResultI() {

				@Override
				public void onPrepareCompleted(PrepareResult result) {
					// Only failures are handled here. Success arrives through the
					// OnPreparedListener set in setMediaPlayerListener.
					if (result.getResult().equals(PrepareResult.RESULT_TYPE.ERROR)) {
						postError(result.getErrorCode(), result.getErrorDesc());
					}
				}
			});
		}
	}

	/**
	 * Surface destroyed is called when the surface is no longer shown. The
	 * display of the media player is detached unless it is casting.
	 */
	public void surfaceDestroyed() {
		Log.d(TAG, "PIKS - surfaceDestroyed(): MediaPlayer surfaceAdded:"
				+ surfaceAdded);
		if (mediaPlayer != null && !mediaPlayer.isReleased() && castDelegate != null && !castDelegate.isCasting()) {
			Log.d(TAG, "Set display null");
			mediaPlayer.setDisplay(null);
		}
	}

	/**
	 * Start timer for Hiding Control Overlay Panel
	 */
	private void startHideControlTask() {
		// Only one hide task is pending at a time. After release() the new task is created but not
		// scheduled.
		if (hideTask != null) {
			hideTask.cancel();
		}
		hideTask = new HideControlTask();
		if (controlViewTimer != null) {
			controlViewTimer.schedule(hideTask, HIDE_CONTROLS_TIME);
		}
	}

	/**
	 * Whether the media player exists and is playing or not released.
	 * 
	 * @return true if the media player is active
	 */
	public boolean isActive() {

		// A paused player that is not released still counts as active.
		return mediaPlayer != null
				&& (mediaPlayer.isPlaying() || !mediaPlayer.isReleased());
	}

	public boolean isPlaying() {
		return mediaPlayer != null && mediaPlayer.isPlaying();
	}

	/**
	 * Initialize the task object for Sending Heartbeat messages to the license
	 * server.
	 */
	private void startHeartBeatTask() {

		heartBeatTask = new HeartBeatTask(context, mediaPlayer,
				licenseCustomDataConfig);
		// release() and a playback error stop both the task and its Timer, which ends the Timer's thread.
		Timer timer = new Timer();
		heartBeatTimer = timer;

		// The configured interval is in seconds. A value of 45 gives a first beat after 45000 ms
		// and then one every 45000 ms. Without a config, or with an interval of 0 or less, both
		// default to 30 * 1000 ms.
		if (licenseCustomDataConfig != null
				&& licenseCustomDataConfig.getHeartbeatIntervalSeconds() > 0) {
			timer.schedule(heartBeatTask, licenseCustomDataConfig
					.getHeartbeatIntervalSeconds() * 1000, licenseCustomDataConfig
					.getHeartbeatIntervalSeconds() * 1000);
		} else {
			timer.schedule(heartBeatTask, HEARTBEAT_DEFAULT_TIME
					* SECONDS_IN_MILLIS, HEARTBEAT_DEFAULT_TIME
					* SECONDS_IN_MILLIS);
		}
	}

	public long getCurrentPosition() {
		// -1 means there is no usable player.
		return mediaPlayer != null && !mediaPlayer.isReleased() ? mediaPlayer
				.getCurrentPosition() : -1;
	}

	public long getDuration() {
		return mediaPlayer != null && !mediaPlayer.isReleased() ? mediaPlayer
				.getDuration() : -1;
	}

	public CustomLicenseAcquisitionPluginV1 getLaPluginV1() {
		return laPluginV1;
	}

	public void setLaPluginV1(CustomLicenseAcquisitionPluginV1 laPlugin) {
		this.laPluginV1 = laPlugin;
	}

	public CustomLicenseAcquisitionPluginV2 getLaPluginV2() {
		return laPluginV2;
	}

	public void setLaPluginV2(CustomLicenseAcquisitionPluginV2 laPlugin) {
		this.laPluginV2 = laPlugin;
	}

	public void setCustomDataConfig(CustomDataConfig customDataConfig) {
		this.licenseCustomDataConfig = customDataConfig;
	}

	public void setCastDelegate(CastDelegate castDelegate) {
		this.castDelegate = castDelegate;
	}
	
	public void setSubtitleType(String type) {
		subtitleType = type;
	}

	/**
	 * Update the subtitle to underlying text view
	 */
	private void updateSubtitles() {
		long time = mediaPlayer.getCurrentPosition();
		if (subtitleType != null) {
			if (subtitleType.equals("TTML")) {
				mediaPlayer.showTTMLSubtitle(mSubtitleTextView, time);
			} else if (subtitleType.equals("PNG")) {
				// time / 1000 is long division before widening to double, so 2500 ms becomes 2.0
				// s, not 2.5 s.
				double timeSeconds = (time == 0) ? 0.0 : time / SECONDS_IN_MILLIS;
				PNGSubtitles.getInstance()
						.showSubtitle(mSubtitleImageView, timeSeconds);
			}
		}
	}

	/**
	 * Fetch the Packshot image and pass it to the Current Cast Delegate
	 */
	public void setPackShotUrl(String packShotUrl) {
		// The fetch starts as soon as a URL is set. A null URL does nothing.
		fetchPackshotOnThread(packShotUrl);
	}

	public void fetchPackshotOnThread(final String urlString) {
		if (urlString != null) {
			// Handler() binds to the calling thread's looper, so handleMessage runs on the thread
			// that created the player.
			final Handler handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {

					mPackShot = (Drawable) msg.obj;
					// Without a cast delegate the packshot is only kept. Before initializeMediaPlayer
					// has found the video surface, onMediaPlayerPrepared passes it on later.
					if (castDelegate != null && mVideoSurface != null) {
						castDelegate.initializeCast(mediaPlayer,
								mVideoSurface.getHolder(), mPackShot,
								mPackShotImageView, context);
					}
				}

			};

			Thread thread = new Thread() {
				@Override
				public void run() {
					try {
						// fetchDrawable handles its own fetch errors, so a null drawable can still
						// reach the handler.
						Drawable drawable = fetchDrawable(urlString);
						Message message = handler.obtainMessage(1, drawable);
						handler.sendMessage(message);

					} catch (IOException e) {
						Log.e(TAG, "Could not fetch Packshot image");
						e.printStackTrace();
					}
				}
			};

			thread.start();
		}

	}

	/**
	 * Convert Image response to Drawable object for easy Casting to external
	 * device
	 * 
	 * @param urlString
	 *            PackShot Image Url
	 * @return the fetched Drawable, or null when fetching failed
	 * @throws IOException
	 */
	public Drawable fetchDrawable(String urlString) throws IOException {

		Log.d(TAG, "image url:" + urlString);

		Drawable drawable = null;
		InputStream is = null;

		try {
			is = fetch(urlString);
			// Decode the input stream to Drawable object
			drawable = Drawable.createFromStream(is, "src");
		} catch (MalformedURLException e) {
			Log.e(TAG, "fetchDrawable failed");
		} catch (IOException e) {
			Log.e(TAG, "fetchDrawable failed");
		} finally {
			if (is != null) {
				// An exception from close() propagates to the caller.
				is.close();
			}
		}

		return drawable;
	}

	/**
	 * Get image Via Http Requests
	 * 
	 * @param urlString
	 *            Image Url
	 * @return the content stream of the response
	 * @throws MalformedURLException
	 * @throws IOException
	 */
	private InputStream fetch(String urlString) throws MalformedURLException,
			IOException {

		Log.d(TAG, "urlString: " + urlString);

		DefaultHttpClient httpClient = new DefaultHttpClient();
		HttpGet request = new HttpGet(urlString);
		HttpResponse response = httpClient.execute(request);

		Log.d(TAG, "response: " + response);

		return response.getEntity().getContent();
	}

	/**
	 * Create controlView click animation
	 * 
	 * @param v
	 *            clicked View
	 */
	private void animateButton(View v, final boolean isPlaying) {
		AlphaAnimation alpha = new AlphaAnimation(1, 0);
		alpha.setInterpolator(new AccelerateInterpolator());
		// The button fades from opaque to transparent over 500 ms. The control view is refreshed
		// when the fade ends.
		alpha.setDuration(500);
		alpha.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {

				if (controlView != null) {
					controlView.refreshView(isPlaying);
				}
			}
		});
		v.startAnimation(alpha);
	}

	/**
	 * Animate View
	 * 
	 * @param v
	 *            View to animate
	 */
	protected void animateButton(View v) {
		AlphaAnimation alpha = new AlphaAnimation(1, 0);
		alpha.setInterpolator(new AccelerateInterpolator());
		alpha.setDuration(500);
		v.startAnimation(alpha);
	}

	/**
	 * Number of times the connectivity has been resumed
	 */
	int connectivityResumeCount = 0;

	/**
	 * Retrieve pause status and other attributes for resuming player again
	 * after a connectivity loss.
	 */
	public void connectivityContinueExecution() {
		Log.d(TAG, "NETWORK - connectivityContinueExecution. Starting player");

		// Only the first call ever restarts the player. connectivityResumeCount is never reset in
		// this class, so later calls only log.
		connectivityResumeCount = connectivityResumeCount + 1;
		if (connectivityResumeCount == 1 && mediaPlayer != null) {

			// The position is captured before stop() so the player can seek back to it after the
			// restart.
			long position = mediaPlayer.getCurrentPosition();

			// Block Controls
			controlView.blockControls(true);
			showProgressBar();

			// Cancel Hide Task so controlView does not auto hide
			if (hideTask != null) {
				hideTask.cancel();
			}
			cancelProgressTimer();

			wakeUpPlayerFromConnectionLost(position, mediaPlayer);
		}
		Log.d(TAG, "NETWORK - connectivityContinueExecution. Starting finish");
	}

	/**
	 * Restart the player after a connection loss and seek back to the given
	 * position
	 */
	private void wakeUpPlayerFromConnectionLost(final long position,
			final PIKSMediaPlayerI mediaPlayer) {

		AsyncTask<Void, Void, Void> wakeUpTask = new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... params) {

				mediaPlayer.stop();

				Log.d(TAG, "NETWORK - wakeUpPlayerFromConnectionLost. player stopped");

				// API 19 and up restart asynchronously. Older levels prepare synchronously on this
				// background thread.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
					mediaPlayer.prepareAsync(new OnPrepareResultI() {

						@Override
						public void onPrepareCompleted(PrepareResult result) {
							if (result.getResult().equals(PrepareResult.RESULT_TYPE.OK)) {
								mediaPlayer.start();
								mediaPlayer.setWorking(false);
								seekToBackground(position, false);
							} else {
								Log.e(TAG,
										"NETWORK - wakeUpPlayerFromConnectionLost. errorcode:"
												+ result.getErrorCode());
								postError(result.getErrorCode(),
										result.getErrorDesc());
							}
						}
					});
				} else {
					try {
						mediaPlayer.prepare();
						mediaPlayer.setWorking(false);
						mediaPlayer.start();
						seekToBackground(position, false);

					} catch (IllegalStateException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
			}
		};

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			wakeUpTask
					.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			wakeUpTask.execute();
		}
	}

	/**
	 * On bit rate change event
	 * 
	 * @param newBitRate
	 *            the new bit rate value
	 */
	private void onBitRateChange(final long newBitRate) {
		bitrate = newBitRate;
		PIKSPlayer.this.context.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				whiteBeamEventHelper.postProfileChanged(videoUrl, mediaPlayer.getCurrentPosition(), newBitRate);
			}
		});

	}

	/**
	 * On Media player error
	 * 
	 * @param what
	 *            type of the error
	 * @param extra
	 *            extra code of the error
	 */
	private boolean onMediaPlayerError(int what, int extra) {
		int errorCode = what;
		// The extra code becomes a hex string for getErrorDesc. For example, 255 gives "ff" and -1
		// gives "ffffffff", the two's-complement form.
		String errorDesc = Integer.toHexString(extra);

		Log.e(TAG, "PIKS - MediaPlayer error:" + what + ", " + errorDesc);

		pause();

		mediaPlayer.setDisplay(null);

		byte[] license = mediaPlayer.getLicenseCopy();
		// A numeric error code found in the license XML replaces the platform's what code. A
		// non-numeric one is logged and ignored.
		String customData = XMLParser.getErrorCodeFromXML(license);

		if (customData != null) {
			try {
				errorCode = Integer.parseInt(customData);
			} catch (NumberFormatException e) {
				Log.e(TAG, "NumberFormatException. customData is not a number");
			}
		}

		// The failed player is released, and its heartbeat stops. Clearing it means the next
		// start() creates a fresh one. It also means postError below attaches no startFrom
		// position.
		mediaPlayer.release();
		mediaPlayer = null;
		stopHeartBeat();

		postError(errorCode, getErrorDesc(errorDesc));
		return false;
	}

	public void setIsLive(boolean isLive) {
		this.isLive = isLive;
		// For live content the prompt countdown starts from construction, before playback begins.
		if (isLive) {
			startLivePromptTimer();
		}
	}

	public void setPromptSettings(LivePromptData settings) {
		if (settings != null) {
			promptButtonText = settings.getButton_text();
			promptMessage = settings.getMessage();
			// The timeout is in seconds. For example, 1800 becomes 1800000 ms. Without settings,
			// the default of 3600 * 1000 ms (one hour) stays.
			promptTime = settings.getTimeout_interval() * 1000;
		}
	}

	/** Method responsible for showing the prompt on time basis **/
	protected void startLivePromptTimer() {
		Log.d("Prompt", "startLivePromptTimer");

		// A cancelled TimerTask can't be scheduled again, so each restart cancels the pending
		// pause and prompt tasks and creates a new task on the same Timer.
		stopVideoPauseTask();
		stopLivePromptTask();
		mShowLivePromptTask = new ShowLivePromptTask();

		if (mShowLivePromptTimer == null) {
			mShowLivePromptTimer = new Timer();
		}
		Log.d("Prompt", "Prompt time: " + promptTime);
		mShowLivePromptTimer.schedule(mShowLivePromptTask, promptTime);
	}

	protected void stopLivePromptTask() {
		Log.d("Prompt", "stopLivePromptTask");
		if (mShowLivePromptTask != null) {
			mShowLivePromptTask.cancel();
		}
	}

	/** Prompt Dialog Box Display **/
	protected void showLivePrompt() {
		Log.d("Prompt", "showLivePrompt");
		showHideControlPanel(true);

		View.OnClickListener okListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both this click handler and the dismiss listener check and clear
				// mPausedByInactivity, so playback is resumed only once.
				if (mPausedByInactivity) {
					mPausedByInactivity = false;
					tryPlay();
				}
				livePrompt.cancel();
			}
		};

		DialogInterface.OnDismissListener dismissListener = new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				// Any dismissal, including cancel from the button or a touch outside, restarts the
				// prompt countdown.
				startLivePromptTimer();
				if (mPausedByInactivity) {
					mPausedByInactivity = false;
					tryPlay();
				}
			}
		};

		livePrompt = createAlertDialog(context, promptMessage, true,
				promptButtonText, okListener);
		livePrompt.setOnDismissListener(dismissListener);
		livePrompt.setCanceledOnTouchOutside(true);
		livePrompt.show();
		showHideControlPanel(true);

		// If the prompt is still showing after PROMPT_PAUSE_TIME (5000 ms), VideoPauseTask pauses
		// playback and marks it as paused by inactivity.
		startVideoPauseTask();

	}

	/**
	 * Method responsible for pausing the video on time basis
	 **/
	private void startVideoPauseTask() {
		Log.d("Prompt", "startVideoPauseTask");
		stopVideoPauseTask();
		mVideoPauseTask = new VideoPauseTask();

		if (mVideoPauseTimer == null) {
			mVideoPauseTimer = new Timer();
		}
		mVideoPauseTimer.schedule(mVideoPauseTask, PIKSPlayer.PROMPT_PAUSE_TIME);
	}

	private void stopVideoPauseTask() {
		Log.d("Prompt", "stopVideoPauseTask");
		if (mVideoPauseTask != null) {
			mVideoPauseTask.cancel();
		}
	}

	/**
	 * Shared Method for creation of Alert Dialog Box.
	 * 
	 * @param owner
	 *            The inherited context playing the videos
	 * @param text
	 *            The Message to be set
	 * @param cancelable
	 *            Can Alert Box be cancelled
	 * @param buttonText
	 *            The Button Text
	 * @param listener
	 *            The Click Listener object
	 */
	public static Dialog createAlertDialog(Context owner, CharSequence text,
			boolean cancelable, CharSequence buttonText,
			android.view.View.OnClickListener listener) {
		AlertDialog.Builder alertBuilder = new AlertDialog.Builder(owner);
		alertBuilder.setCancelable(cancelable);

		int promptAlertId = owner.getResources().getIdentifier("piks_prompt_alert",
				"layout", owner.getPackageName());
		View dialogView = ((Activity) owner).getLayoutInflater().inflate(
				promptAlertId, null);
		alertBuilder.setView(dialogView);

		// Set Alert Box Message
		int textViewID = owner.getResources().getIdentifier("textViewPromptMessage",
				"id", owner.getPackageName());
		TextView textView = (TextView) dialogView.findViewById(textViewID);
		textView.setText(text);

		// Set Button Positive Text & Click Listener
		int okButtonID = owner.getResources().getIdentifier("buttonPromptOk", "id",
				owner.getPackageName());
		Button okButton = (Button) dialogView.findViewById(okButtonID);
		okButton.setText(buttonText);
		okButton.setOnClickListener(listener);

		return alertBuilder.create();
	}

	@Override
	public void onPlaybackEvent(com.vallatia.whitebeam.cordova.event.PlayerEvent playerEvent) {
		Log.d(TAG, "onPlaybackEvent");
		if (mediaPlayer != null) {
			analyticsInfo.getEventInfo().setPlaybackTime(mediaPlayer.getCurrentPosition());

			HashMap<String, String> eventData = playerEvent.getData();
			String clientId = eventData.get(com.vallatia.whitebeam.cordova.event.PlayerEvent.DataType.CLIENT_ID.getId());
			String playbackWindow = eventData.get(com.vallatia.whitebeam.cordova.event.PlayerEvent.DataType.PLAYBACK_WINDOW.getId());
			// A missing playback window counts as 0. A non-numeric value throws
			// NumberFormatException.
			Long playbackToClient = playbackWindow != null ? Long.parseLong(playbackWindow) : 0L;

			analyticsInfo.getEventInfo().setClientId(clientId);
			analyticsInfo.getEventInfo().setPlaybackWindow(playbackToClient);
			analyticsInfo.getEventInfo().setBitrate(bitrate);
			// The reported duration is 0 unless the player is playing at this moment.
			analyticsInfo.getEventInfo().setVideoDuration(getDuration(mediaPlayer));
			whiteBeamEventHelper.postPlayback(analyticsInfo.getEventInfo());

			// buffering statistics are reported per playback event
			analyticsInfo.getEventInfo().setBufferingTime(0L);
			analyticsInfo.getEventInfo().setBufferingEvents(0);
		}
	}

	/** Duration of the given player while it is playing, 0 otherwise. **/
	private long getDuration(PIKSMediaPlayerI mediaPlayer) {
		return mediaPlayer != null && mediaPlayer.isPlaying() ? mediaPlayer
				.getDuration() : 0;
	}

	/**
	 * Private Class responsible for controlViews Auto hiding functionality.
	 * 
	 */
	private class HideControlTask extends TimerTask {

		@Override
		public void run() {
			context.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					try {
						// Hiding is skipped once the player has been cleared after an error or
						// release.
						if (mediaPlayer != null) {
							controlView.hide();
						}
					} catch (IllegalStateException e) {
						e.printStackTrace();
						Log.d(TAG, "IllegalStateException -hiding control");
					}
				}
			});

		}
	}

	/**
	 * Class Responsible for Synchronizing the SeekBar to Remain on the current
	 * Media playing Instance.
	 * 
	 * 
	 */
	private class ProgressTimerTask extends TimerTask {

		@Override
		public void run() {

			context.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					try {
						// A task already queued on the UI thread can still run after
						// cancelProgressTimer. The null check on progressTimer makes it do nothing
						// in that case.
						if (mediaPlayer != null && progressTimer != null) {
							long duration = mediaPlayer.getDuration();
							controlView.updateSeekBar(duration, mediaPlayer
									.getCurrentPosition());

							// Once playback stops, whether at the end or on pause, the view
							// switches to the paused state and the timer stops. The next start or
							// seek creates a new timer.
							if (!mediaPlayer.isPlaying()) {
								Log.d("", "Video end");
								controlView.refreshView(false);
								cancelProgressTimer();
							}
						}
					} catch (IllegalStateException e) {
						e.printStackTrace();
						Log.d(TAG,
								"IllegalStateException - syncronizing the seek bar");
					}

				}
			});
		}
	};

	private class SeekToTask extends TimerTask {
		@Override
		public void run() {
			// This runs on the Timer thread. Playback starts first, and the seek to startFrom
			// follows through seekToBackground.
			mediaPlayer.start();
			cancelHideTask();
			cancelProgressTimer();
			seekToBackground(startFrom, true);
		}
	}

	/** Private Prompt task class to Hadle Display Prompt UI Element **/
	private class ShowLivePromptTask extends TimerTask {

		@Override
		public void run() {
			context.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					// The prompt is skipped once the player is no longer active.
					if (isActive()) {
						showLivePrompt();
					}
				}
			});
		}
	}

	/** Private Task to Pause Video after a certain interval. **/
	private class VideoPauseTask extends TimerTask {
		@Override
		public void run() {
			context.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					// This pauses only while the prompt is still showing. A prompt dismissed
					// within the 5000 ms leaves playback running.
					if (livePrompt.isShowing()) {
						mPausedByInactivity = true;
						pause();
					}
				}
			});
		}
	}

	/** Initializes the event handler to capture volume change events. **/
	@SuppressLint("HandlerLeak")
	private void initializeVolumeChangeEventProcess() {
		audioContentObserver = new AudioContentObserver(context, 
	    				new Handler() {
							@Override
							public void handleMessage(Message inputMessage) {
								// The message object must be an Integer volume.
								int volume = (Integer)inputMessage.obj;				
								if (whiteBeamEventHelper != null && mediaPlayer != null) {
									whiteBeamEventHelper.postAudioVolumeChangeEvent(videoUrl, mediaPlayer.getCurrentPosition(), volume, isAdvertisement);
								}
							}
				});
	    // This observes all system settings, including descendants, through the application
	    // context. release() unregisters it.
	    context.getApplicationContext().getContentResolver().registerContentObserver(Settings.System.CONTENT_URI, true, audioContentObserver);
	}
    
    /** Clean up the resources used in volume changed event process. **/
    private void releaseVolumeChangeEventProcess() {
    	if (audioContentObserver != null) {
    		context.getApplicationContext().getContentResolver().unregisterContentObserver(audioContentObserver);
    	}
    }
    
    /** get the head instances to pass to the DRM. Used only in EXOPLAYER **/
    private HashMap<String, String> getDRMHeaders() {
    	HashMap<String, String> headers;
		try {
			// A missing link anywhere in the chain yields null headers instead of an exception.
			headers = licenseAcquirerDelegateStore.getLicenseAcquiererFactoy().getHttpDelegateStore().getDelegate().getHeaders();
		} catch ( NullPointerException e ){
			headers= null;
		}
    	return headers;
    }
    
    /** get the DRM license server to pass to the DRM. Used only in EXOPLAYER **/
    private String getLicenseServer() {
    	String licenseServer = null;
		try {
			// As with the headers, a missing link leaves the server null.
			licenseServer = licenseAcquirerDelegateStore.getLicenseAcquiererFactoy().getLicenseServer();
		} catch ( NullPointerException e ){
		}
    	return licenseServer;
    }
    
    private void setPlayerType(String type) {
    	playerType = type;
    }

    private void setLicenseAcquirerDelegateStore(LicenseAcquirerDelegateStore store){
    	licenseAcquirerDelegateStore = store;
    }
    
    private void setEncryptionKey(String key){
    	encryptionKey = key;
    }
    
    private boolean isValidPosition(long pos) {
    	// A valid position lies in [0, duration) on a player that has not been released.
    	return (mediaPlayer != null && !mediaPlayer.isReleased() && pos < mediaPlayer.getDuration() && pos >= 0);
    }
    
    private void setAutoIncrement(boolean value) {
		autoIncrement = value;
	}
    
    private void setAutoDecrement(boolean value) {
		autoDecrement = value;
	}
    
    public void fastForward() {
    	// Fast forward and rewind exclude each other and are refused for advertisements.
    	if (isClickActionAllowed() && !autoDecrement && !isAdvertisement) {
    		setAutoIncrement(true);
    		cancelHideTask();
    		runFastForwardRewindUpdater();
    	}
	}
    
    public void rewind() {
    	if (isClickActionAllowed() && !autoIncrement && !isAdvertisement) {
    		setAutoDecrement(true);
    		cancelHideTask();
    		runFastForwardRewindUpdater();
    	}
	}
    
    public void showSettingsForTv() {
    	if (isClickActionAllowed()) {
	    	ArrayList<String> audioTracks = mediaPlayer.audioTrackList();
	    	ArrayList<String> prettyAudioList = LanguageUtil
					.from3LetterToLanguageName(audioTracks);
	    	String[] languageOptions = prettyAudioList.toArray(new String[prettyAudioList.size()]);
	    	String[] subtitleOptions = getSubtitleOptions();
	    	controlView.showSettingsForTv(languageOptions, currentLanguageItem, subtitleOptions, currentSubtitleItem);
    	}
	}
    
    private String[] getSubtitleOptions() {
    	String[] subtitleOptions = null;
    	if (subtitleType.equals("TTML")) {
			subtitleOptions = mediaPlayer.getTextTracks();
		} else if (subtitleType.equals("PNG")) {
			// PNG subtitle choices come from the launching intent's "SUBTITLE_CHOICES" extra, so
			// the intent must carry extras.
			String choicesSubtitles = this.context.getIntent().getExtras().getString("SUBTITLE_CHOICES");
    		subtitleOptions = SubtitleUtil.getPrettySubtitles(choicesSubtitles);
		}
    	return subtitleOptions;
    }
    
	private void runFastForwardRewindUpdater() {
		// jumpFactor doubles before it is used and is capped at 16. Successive presses give 2, 4,
		// 8, 16, then stay at 16. Play and pause clicks reset it to 1.
		if (jumpFactor < 16) {
			jumpFactor *= 2;
		}
		// The step per tick is jumpFactor * 2500 ms. That is 5000, 10000, 20000, then 40000 ms.
		long jumpTime = jumpFactor * 2500;
		if (autoIncrement) {
			controlView.show(false, VideoControlViewActions.FAST_FORWARD, jumpFactor + "x");			
		} else if (autoDecrement){
			controlView.show(false, VideoControlViewActions.REWIND, jumpFactor + "x");
		} else {
			controlView.show(false, null, null);
		}
		// Any pending updater is removed first so only one repeat chain runs. The first jump
		// happens 1000 ms later.
		fastForwardRewindHandler.removeCallbacks(fastForwardRewindUpdater);
		fastForwardRewindUpdater = new FastForwardRewindUpdater(jumpTime);
		fastForwardRewindHandler.postDelayed(fastForwardRewindUpdater, SECONDS_IN_MILLIS);
	}
	
	private boolean isNoTouchScreen() {
		String deviceType = null;
		int deviceTypeStringId = context.getResources().getIdentifier(
				"device_type", "string", context.getPackageName());
		try {
			deviceType = context.getResources().getString(deviceTypeStringId);
		} catch (Resources.NotFoundException e) {
			Log.d(TAG, "device_type string not found");
		}
		// A missing "device_type" resource makes getString throw NotFoundException, and the device
		// then counts as a touch device.
		return deviceType != null && deviceType.equals("NoTouchScreen");
	}
 
	private class FastForwardRewindUpdater implements Runnable {

		private final long jumpTime;

		public FastForwardRewindUpdater(long jumpTime) {
			this.jumpTime = jumpTime;
		}

		@Override
		public void run() {
			Log.d(TAG, "FastForwardRewindUpdater jumpTime=" + jumpTime);
			long currentPosition = getCurrentPosition();
			
			// Each tick re-posts itself every 1000 ms while the next target stays within [0,
			// duration). The chain stops at the first jump that would leave that range.
			if (autoIncrement && isValidPosition(currentPosition + jumpTime)) {
				seekToBackground(currentPosition + jumpTime, false);
				fastForwardRewindHandler.postDelayed(fastForwardRewindUpdater, SECONDS_IN_MILLIS);
			} else if (autoDecrement && isValidPosition(currentPosition - jumpTime)){
				seekToBackground(currentPosition - jumpTime, false);
				fastForwardRewindHandler.postDelayed(fastForwardRewindUpdater, SECONDS_IN_MILLIS);
			}
		}
	}
    
}
