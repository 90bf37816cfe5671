/*
 * Plays a video in a full-screen activity and returns the outcome to the caller as an activity
 * result. onCreate reads the launch extras into PlayerData plus connectivity and cast settings,
 * then waits for the video surface. Once the surface exists, startPlayback either gets a PlayReady
 * license through DRMPlayerInitializator or builds a PIKSPlayer directly. Pre-media items play
 * first, one PIKSPlayer each, and every COMPLETE event before the main content builds the next
 * player. Events from the shared EventHandler bus, and errors made by postError, pass through
 * doOnPlayerEvent to paths that post WhiteBeam analytics and finish with "startFrom",
 * "deviceIdHash" or "ERROR_CODE" extras.
 */
package com.vallatia.banyan.devices.sdk.android.drm.player;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.vallatia.banyan.devices.sdk.android.drm.TvOptionsFragment;
import com.vallatia.banyan.devices.sdk.android.drm.delegate.CastDelegate;
import com.vallatia.banyan.devices.sdk.android.drm.playready.delegate.ConnectivityCallback;
import com.vallatia.banyan.devices.sdk.android.drm.playready.delegate.ConnectivityDelegate;
import com.vallatia.banyan.devices.sdk.android.drm.playready.delegate.ConnectivityMessage;
import com.vallatia.banyan.devices.sdk.android.drm.playready.exception.PIKSPRException;
import com.vallatia.banyan.devices.sdk.android.drm.playready.util.CustomDataConfig;
import com.vallatia.banyan.devices.sdk.android.drm.playready.util.LicenseUtil;
import com.vallatia.banyan.devices.sdk.android.drm.playready.util.XMLParser;
import com.vallatia.mediaplayer.android.core.notification.EventHandler;
import com.vallatia.mediaplayer.android.core.notification.PlayerEvent;
import com.vallatia.whitebeam.cordova.event.AnalyticsInfo;
import com.vallatia.whitebeam.cordova.event.WhiteBeamEventHelper;
import com.vallatia.whitebeam.cordova.utils.TechStringUtil;
import com.squareup.otto.Subscribe;

import java.util.Locale;

/**
 * Registers itself as the surface callback, so playback cannot begin until a SurfaceHolder exists.
 * Key presses and TV option selections are forwarded to whichever PIKSPlayer is current.
 */
public class PlayReadyPlayerActivity extends FragmentActivity implements SurfaceHolder.Callback, WhiteBeamEventHelper.PlaybackCallback, TvOptionsFragment.OnOptionItemSelectedListener {

    /**
     * Keys for the launching Intent's extras. This class reads CAST_DELEGATE, CLOSE_ON_COMPLETE
     * and the connectivity and cellular keys itself, and hands the whole Intent to PlayerData.
     */
    public static final String PACKSHOT = "PACKSHOT";
    public static final int FORWARD_REWIND_TIME = 10000;
    public static final String SIGNATURE_VERIFIER = "SIGNATURE_VERIFIER";
    public static final String CLOSE_ON_COMPLETE = "CLOSE_ON_COMPLETE";
    public static final String PRE_MEDIA = "PRE_MEDIA";
    public static final String VIDEO_URL = "VIDEO_URL";
    public static final String VIDEO_TITLE = "VIDEO_TITLE";
    public static final String ENCRYPTION_KEY = "ENCRYPTION_KEY";
    public static final String PLAYER_CONFIG = "PLAYER_CONFIG";
    public static final String CONNECTIVITY_DELEGATE = "CONNECTIVITY_DELEGATE";
    public static final String LICENSE_REQUEST_TIME = "LICENSE_REQUEST_TIME";
    public static final String SUBTITLE_CHOICES = "SUBTITLE_CHOICES";
    public static final String SUBTITLE_TYPE = "SUBTITLE_TYPE";
    public static final String ADVERTISEMENT_MESSAGE = "ADVERTISEMENT_MESSAGE";
    /**
     * The key text is "PLAYER_TYPE", not "PLAYER"; go by the value when building the Intent.
     */
    public static final String PLAYER = "PLAYER_TYPE";
    public static final String CELLULAR_SETTING = "CELLULAR_SETTING";
    public static final String LIVE = "LIVE";
    public static final String DISPLAY_LANGUAGE = "DISPLAY_LANGUAGE";
    public static final String CELLULAR_ENABLED = "CELLULAR_ENABLED";
    public static final String CONNECTIVITY_MESSAGE = "CONNECTIVITY_MESSAGE";
    public static final String CONNECTIVITY_MESSAGE_ENABLED = "CONNECTIVITY_MESSAGE_ENABLED";
    public static final String START_FROM = "START_FROM";
    public static final String LICENSE_ADQUIRER_STORE = "LICENSE_ADQUIRER_STORE";
    public static final String CAST_DELEGATE = "CAST_DELEGATE";
    public static final String ANALYTICS_CONTENT_ID = "ANALYTICS_CONTENT_ID";
    public static final String LIVE_PROMPT_SETTINGS = "LIVE_PROMPT_SETTINGS";

    private static final String TAG = PlayReadyPlayerActivity.class.getName();
    /**
     * Set in surfaceCreated and handed to every PIKSPlayer and to the DRM initializer; it is null
     * until the surface exists.
     */
    private SurfaceHolder mHolder;
    /**
     * Current player, replaced once per pre-media item and again for the main content; null until
     * startPlayback or the DRM prepare callback creates one.
     */
    private PIKSPlayer player;
    /**
     * Assigned only in doOnPreparedWithDRM, so it stays null on the non-DRM path. createPlayer
     * passes it into the main-content player for DRM content.
     */
    private PIKSMediaPlayerI mediaPlayerDRM; //DRM

    private EventHandler eventHandler;


    /**
     * Read from CLOSE_ON_COMPLETE; decides whether a COMPLETE event for the main content ends the
     * activity or is ignored.
     */
    private boolean closeOnComplete = false;
    private CastDelegate castDelegate;
    private AnalyticsInfo analyticsInfo;
    private PlayerData playerData;

    /**
     * Becomes true when createPlayer builds the main-content player. It switches completion
     * handling, the back-press result and the advertisement flag sent with analytics.
     */
    private boolean mainContentPlayed;
    /**
     * Created in onResume only while null, and set back to null when onPause unregisters it, so
     * the next resume registers a fresh receiver.
     */
    private BroadcastReceiver connectionReceiver;
    /**
     * Holds the first cellular dialog shown. While it is non-null, onShowCellularChoice ignores
     * later dialogs.
     */
    private AlertDialog cellularAlertDialog;
    private ConnectivityMessage connectivityMessage;
    private boolean cellularEnabled;
    private ConnectivityDelegate connectivityDelegate;

    /**
     * Several of its calls return an AnalyticsInfo that replaces the field, so later events build
     * on the returned object.
     */
    private WhiteBeamEventHelper whiteBeamEventHelper;


    /**
     * Delivered through the shared EventHandler bus, registered in initializeEvents and
     * unregistered in onDestroy.
     */
    @Subscribe
    public void onPlayerEvent(PlayerEvent playerEvent) {
        doOnPlayerEvent(playerEvent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "On_create: Init");
        // Order matters here. initializeLocale reads playerData, so initializeData must come
        // first. The content view comes last because its surface callback starts playback, which
        // needs analytics and playerData already set.
        initializeAnalytics();
        initializeEvents();
        initializeData();
        initializeLocale();
        registerScreenStateReceiver();
        initializeContentView();
    }

    /**
     * Only a display language equal to "arabic", ignoring case, switches the locale to ar/AR. For
     * example "Arabic" becomes ar_AR, while "English" or null reapplies the current configuration
     * unchanged.
     */
    private void initializeLocale() {
        Resources res = getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        String language = playerData.getDisplayLanguage();
        Log.d(TAG, "Display language: " + language);
        if (language != null && language.toLowerCase().equals("arabic")) {
            conf.locale = new Locale("ar", "AR");
        }
        res.updateConfiguration(conf, dm);
    }

    /**
     * Connectivity fields are read before PlayerData is built, and all values come from the same
     * extras Bundle.
     */
    private void initializeData() {
        Bundle bundle = getIntent().getExtras();
        initializeConnectivity(bundle);
        castDelegate = (CastDelegate) bundle.getSerializable(CAST_DELEGATE);
        playerData = new PlayerData(getIntent());
        closeOnComplete = bundle.getBoolean(CLOSE_ON_COMPLETE);
    }

    private void initializeConnectivity(Bundle bundle) {
        connectivityDelegate = (ConnectivityDelegate) bundle.getSerializable(CONNECTIVITY_DELEGATE);
        connectivityMessage = (ConnectivityMessage) bundle.getSerializable(CONNECTIVITY_MESSAGE);
        // Defaults to false when the extra is missing, so cellular playback is treated as not
        // enabled.
        cellularEnabled = bundle.getBoolean(CELLULAR_ENABLED, false);
        String cellularSetting = bundle.getString(CELLULAR_SETTING);
        // The setting is passed on even when the extra is absent (null); without a delegate, no
        // connectivity checks happen at all.
        if (connectivityDelegate != null) {
            connectivityDelegate.setConnectivitySetting(cellularSetting);
        }
    }

    /**
     * The activity-loaded timestamp is taken first, ahead of every other setup step, as the
     * starting point for analytics timing.
     */
    private void initializeAnalytics() {
        analyticsInfo = new AnalyticsInfo();
        analyticsInfo.getEventInfo().setActivityLoadedTimeStamp(System.currentTimeMillis());
    }

    private void initializeEvents() {
        eventHandler = EventHandler.getInstance();
        // Registering here lets events arrive as soon as any player starts; onDestroy unregisters.
        eventHandler.register(this);
        whiteBeamEventHelper = new WhiteBeamEventHelper(this, this);
    }

    /**
     * The license step runs only when TechStringUtil marks the URL as DRM and the player type is
     * not exactly "EXO_PLAYER" (case-sensitive). For example, a DRM URL with type "EXO_PLAYER"
     * goes straight to createPlayer, and createPlayer then passes a still-null mediaPlayerDRM.
     */
    private void startPlayback() {
        // Recorded before branching so that both paths report the main-content URL.
        analyticsInfo.getEventInfo().setMainContentVideoUrl(playerData.getMainContent());
        boolean useExoPlayer = playerData.getPlayerType() != null && playerData.getPlayerType().equals("EXO_PLAYER");
        Log.d("EXO", "is exoplayer: " + useExoPlayer);
        if (TechStringUtil.isDRMContent(playerData.getMainContent()) && !useExoPlayer) {
            Log.d(TAG, "isSmoothPlayReadyContent");
            startPlayBackWithDRM(this, playerData.getMainContent());
        } else {
            Log.d(TAG, "not necessary to get the license");
            player = createPlayer(playerData);
            tryPlay(player);
        }
    }

    private void initializeContentView() {
        // The layout and view ids are looked up by name at runtime, so the host app's resources
        // must define a "piks_player" layout containing a "videoSurface" view.
        int piks_player_layout_Id = getResources().getIdentifier("piks_player", "layout", getPackageName());
        setContentView(piks_player_layout_Id);

        int videoSurfaceId = getResources().getIdentifier("videoSurface", "id", getPackageName());
        SurfaceView videoSurface = (SurfaceView) findViewById(videoSurfaceId);
        SurfaceHolder videoHolder = videoSurface.getHolder();
        // Adding the callback is what starts playback: surfaceCreated calls startPlayback.
        videoHolder.addCallback(this);
    }

    /**
     * The pre-media branch is taken only while the list is non-empty and the resume point is
     * negative. Example: list [A, B] with resume point -1 plays A, then B on the next call, then
     * the main content. With a resume point of 120, pre-media is skipped entirely.
     */
    private PIKSPlayer createPlayer(PlayerData playerData) {
        long resumePoint = calculateResumePoint(playerData);
        boolean preMedia;
        PIKSPlayer player;
        // Reset so that each new player starts a fresh completion cycle; postPlayerCompletedEvent
        // sets it back to true.
        analyticsInfo.getAnalyticsConfig().setPlayerCompletionEventSent(false);
        if (playerData.getPreMedia() != null && playerData.getPreMedia().size() > 0 && resumePoint < 0) {
            preMedia = true;
            // Detaches any DRM media player from the display before the pre-media player is given
            // the same holder.
            if (mediaPlayerDRM != null) {
                mediaPlayerDRM.setDisplay(null);
            }
            player = new PIKSPlayer(this, playerData, 0, preMedia, mHolder, analyticsInfo);
            // The player is built with index 0 before the head item is removed, so the next call
            // finds the following item at index 0.
            playerData.getPreMedia().remove(0);
        } else {
            preMedia = false;
            if (TechStringUtil.isDRMContent(playerData.getMainContent())) {
                player = new PIKSPlayer(this, playerData, resumePoint, preMedia, mHolder, mediaPlayerDRM, analyticsInfo);
            } else {
                player = new PIKSPlayer(this, playerData, resumePoint, preMedia, mHolder, analyticsInfo);
            }
            player.setCustomDataConfig(playerData.getLicenseCustomDataConfig());
            // Set here because every caller assigns the returned player to the field. Code that
            // checks mainContentPlayed can therefore rely on player being non-null.
            mainContentPlayed = true;
        }
        return player;
    }

    /**
     * With personalisation services enabled in the license custom data, the resume point comes
     * from the license. Otherwise it comes from PlayerData's start-from value. A negative result
     * lets createPlayer play pre-media.
     */
    private long calculateResumePoint(PlayerData playerData) {
        long resumePoint;
        CustomDataConfig customDataConfig = playerData.getLicenseCustomDataConfig();
        if (customDataConfig != null && customDataConfig.isPersonalisationServicesEnabled()) {
            resumePoint = customDataConfig.getResumePoint();
        } else {
            resumePoint = playerData.getStartFrom();
        }
        return resumePoint;
    }


    /**
     * Bus events and errors made by postError share this dispatch. OK events are matched on their
     * description text, and OK events other than COMPLETE and DONE are ignored.
     */
    private void doOnPlayerEvent(PlayerEvent playerEvent) {
        if (PlayerEvent.Result.ERROR.equals(playerEvent.getResult())) {
            Log.d("EXO", "doOnPlayerEvent: ERROR");
            doOnPlayerEventError(playerEvent);
        } else if (PlayerEvent.Result.OK.equals(playerEvent.getResult()) && playerEvent.getDescription().equals("COMPLETE")) {
            Log.d("EXO", "doOnPlayerEvent: COMPLETE");
            doOnPlayerEventComplete(closeOnComplete);
        } else if (PlayerEvent.Result.OK.equals(playerEvent.getResult()) && playerEvent.getDescription().equals("DONE"))  {
            Log.d("EXO", "doOnPlayerEvent: DONE");
            doOnPlayerEventDone(playerEvent);
        }
    }

    /**
     *
     * Takes the resume point from the event once the main content has played, otherwise
     * releases the DRM media player, and then shows completion.
     *
     * @param playerEvent
     */
    private void doOnPlayerEventDone(PlayerEvent playerEvent)  {
        // Stays null unless the main content has played and the event carries data. In that case
        // showComplete posts a playback time of 0 and returns no "startFrom".
        String seconds = null;
        if (mainContentPlayed && playerEvent.getData() != null) {
            seconds = playerEvent.getData().get("startFrom");
        } else {
            releasePIKSMediaPlayer(mediaPlayerDRM);
        }

        showComplete(seconds);
    }

    /**
     * Outcomes: with closeOnComplete and main content played, showComplete("0") ends the activity.
     * Without main content played, the next player starts whatever the flag. With main content
     * played and closeOnComplete false, nothing happens and the activity stays open.
     */
    private void doOnPlayerEventComplete(boolean closeOnComplete) {
        if (closeOnComplete) {
            if (mainContentPlayed)
                showComplete("0");
            else
                doOnPlayerEventAdvertCompleted();
        } else {
            if (! mainContentPlayed) {
                doOnPlayerEventAdvertCompleted();
            }
        }
    }

    /**
     * Posts a completion for the finished item with time 0 marked as advertisement, then builds
     * the next pre-media item or the main content.
     */
    private void doOnPlayerEventAdvertCompleted() {
        postPlayerCompletedEvent(0, true);
        player = createPlayer(playerData);
        tryPlay(player);
    }

    /**
     * The completion-sent flag is set on the object returned by the helper, not on the one passed
     * in.
     */
    private void postPlayerCompletedEvent(long playbackTime, boolean isAdvertisement) {
        analyticsInfo.getEventInfo().setPlaybackTime(playbackTime);
        analyticsInfo.getEventInfo().setAdvertisement(isAdvertisement);
        analyticsInfo=whiteBeamEventHelper.playerCompleted(analyticsInfo);
        analyticsInfo.getAnalyticsConfig().setPlayerCompletionEventSent(true);
    }

    /**
     * Error analytics are posted before finishing, and the result carries the same error code.
     */
    private void doOnPlayerEventError(PlayerEvent playerEvent) {
        Log.d(TAG, "On_player_event: ERROR. Error code:" + playerEvent.getErrorCode() + ", description: " + playerEvent.getErrorDesc());
        analyticsInfo.getEventInfo().setErrorCode(playerEvent.getErrorCode());
        whiteBeamEventHelper.postError(analyticsInfo);
        finishActivityWithError(playerEvent.getErrorCode());
    }

    /**
     * The resume point is parsed twice: as a long for analytics and as an int for the result. For
     * example "95" gives playbackTime 95 and startFrom 95, but a non-numeric string throws
     * NumberFormatException. Live content returns no "startFrom". Casting stops before finish.
     */
    private void showComplete(String resumePoint) {
        Log.d(TAG, "showComplete:" + resumePoint);
        Intent returnIntent = new Intent();
        returnIntent.putExtra("deviceIdHash", getDeviceIdHash());
        if (resumePoint != null) {
            postPlayerCompletedEvent(Long.parseLong(resumePoint), (!mainContentPlayed));
            if (!playerData.getIsLive()) {
                returnIntent.putExtra("startFrom", Integer.parseInt(resumePoint));
            }
        } else {
            postPlayerCompletedEvent(0, (!mainContentPlayed));
        }
        setResult(RESULT_OK, returnIntent);
        if (castDelegate != null) {
            castDelegate.stopCasting();
        }
        finish();
    }

    /**
     * Checking isReleased keeps the player from being released a second time, which onBackPressed
     * and doOnPlayerEventDone could both trigger.
     */
    private void releasePIKSMediaPlayer(PIKSMediaPlayerI mediaPlayerDRM) {
        if (mediaPlayerDRM != null && !mediaPlayerDRM.isReleased()) {
            mediaPlayerDRM.release();
        }
    }

    private void releasePIKSPlayer(PIKSPlayer player) {
        if (player != null) {
            player.release();
        }
    }


    /**
     * During main content the player is not released here, but onDestroy releases it if it is
     * still active. Before main content, both players are released directly.
     */
    @Override
    public void onBackPressed() {
        Log.d(TAG, "ON BACK PRESSED");
        Intent intent = new Intent();

        if (mainContentPlayed) {
            long currentPosition = player.getCurrentPosition();

            if (currentPosition >= 0 && !playerData.getIsLive()) {
                // The position is narrowed to int for the result extra. Negative positions and
                // live content add no "startFrom".
                intent.putExtra("startFrom", (int) currentPosition);
            }
        }
        else {
            releasePIKSPlayer(player);
            releasePIKSMediaPlayer(mediaPlayerDRM);
        }
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Shared exit for player errors: RESULT_CANCELED with ERROR_CODE and no device hash.
     */
    private void finishActivityWithError(int errorCode) {
        Intent returnIntent = new Intent();
        returnIntent.putExtra("ERROR_CODE", errorCode);
        setResult(RESULT_CANCELED, returnIntent);
        finish();
    }


    @Override
    protected void onResume() {
        Log.d(TAG, "On_Resume: Starts");

        super.onResume();
        // Runs on every resume. The null guard inside keeps a receiver that is already registered
        // from being registered twice.
        registerConnectivityBroadCastReceiver(connectivityMessage, cellularEnabled);

        Log.d(TAG, "On_Resume: End");
    }

    @Override
    protected void onDestroy() {
        // The player is released only if it reports itself active; a pre-media player already
        // replaced is not touched here.
        if (player != null && player.isActive()) {
            releasePIKSPlayer(player);
        }
        tryUnregisterReceiver(connectionReceiver);
        eventHandler.unregister(this);
        if (whiteBeamEventHelper != null) {
            whiteBeamEventHelper.unregister();
        }

        Log.d(TAG, "On_Destroy: Starts");
        super.onDestroy();
        Log.d(TAG, "On_Destroy: Ends");
        // Pairs with registerScreenStateReceiver in onCreate.
        tryUnregisterReceiver(screenStateReceiver);


    }

    /**
     * A null receiver means it was never registered or was already removed in onPause, so nothing
     * is unregistered.
     */
    private void tryUnregisterReceiver(BroadcastReceiver broadcastReceiver) {
        if (broadcastReceiver != null) {
            unregisterReceiver(broadcastReceiver);
        }
    }

    /**
     * While the screen is on and nothing is casting, leaving the activity ends the session: pause,
     * drop the connectivity receiver, stop casting, post completion at the current position, then
     * finish. When the screen turns off, the activity stays and this method does not pause the
     * player.
     */
    @Override
    protected void onPause() {
        Log.d(TAG, "On_Pause: Starts");
        super.onPause();
        boolean isCasting = false;
        if (castDelegate != null) {
            isCasting = castDelegate.isCasting();
        }
        if (isScreenOn && !isCasting) {
            Log.d(TAG, "is Screen on");
            if (player != null) {
                player.pause();
            }
            if (connectionReceiver != null) {
                unregisterReceiver(connectionReceiver);
                // Cleared so that onDestroy skips it and onResume would register a new one.
                connectionReceiver = null;
            }
            if (castDelegate != null) {
                Log.d(TAG, "stop cast");
                castDelegate.stopCasting();
            }
            if (player != null) {
                // Uses the live player position as playback time; without a player, 0 is posted.
                postPlayerCompletedEvent(player.getCurrentPosition(), (!mainContentPlayed));
            } else {
                postPlayerCompletedEvent(0, (!mainContentPlayed));
            }
          finish();
        }

        Log.d(TAG, "On_Pause: Ends");
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (player != null) {
            player.scaleVideoOnChange();
        }
    }


    /**
     * Callbacks from DRMPlayerInitializator. Success goes to license validation and playback, and
     * both error callbacks end the activity through postError.
     */
    private void startPlayBackWithDRM(Context context, String videoPath) {
        DRMPlayerInitializator drmPlayerInitializator = new DRMPlayerInitializator();
        drmPlayerInitializator.initialize(context, videoPath, playerData, mHolder, new PrepareDRMPlayerI() {
            @Override
            public void onPrepared(PIKSMediaPlayerI mediaPlayerDRM) {
                doOnPreparedWithDRM(mediaPlayerDRM);
            }

            @Override
            public void onGettingLicenseError(PIKSMediaPlayerI mediaPlayerDRM, int what, int extra) {
                doOnGettingLicenseErrorWithDRM(mediaPlayerDRM, what, extra);
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                Log.e(TAG, "onPrepareCompleted error");
                postError(errorCode, errorMessage);
            }

            @Override
            public void preLicenseRequested() {
                // Load and video-requested events are posted before the license request, and their
                // returned AnalyticsInfo replaces the field each time.
                analyticsInfo=whiteBeamEventHelper.postLoadEvent(analyticsInfo);
                analyticsInfo=whiteBeamEventHelper.postVideoRequestedEvent(analyticsInfo);
                analyticsInfo.getEventInfo().setVideoRequestedTimeStamp(System.currentTimeMillis());
            }
        });
    }

    /**
     * The default code PLAYER_PLAY_READY_ERROR is replaced by a numeric code parsed from the
     * license XML when one is present. Non-numeric text is logged and the default is kept. The
     * description is extra written in hex, for example 255 becomes "ff".
     */
    private void doOnGettingLicenseErrorWithDRM(PIKSMediaPlayerI mediaPlayerDRM, int what, int extra) {

        Log.e(TAG, "mediaPlayerDRM error. what " + what + ", extra=" + extra);
        int errorCodeInt = PIKSPRException.PLAYER_PLAY_READY_ERROR;
        String customData = XMLParser.getErrorCodeFromXML(mediaPlayerDRM.getLicenseCopy());
        if (customData != null) {
            try {
                errorCodeInt = Integer.parseInt(customData);
            } catch (NumberFormatException e) {
                Log.e(TAG, "NumberFormatException. customData is not a number");
            }
        }
        postError(errorCodeInt, Integer.toHexString(extra));
    }

    /**
     * Keeps the prepared media player, stores the license's custom data in playerData and checks
     * its signature against the player configuration, verifier and license request time. On
     * failure the activity ends with code 1410; on success playback starts.
     */
    private void doOnPreparedWithDRM(PIKSMediaPlayerI mediaPlayerDRM) {
        Log.d(TAG, "activity onPrepared");
        this.mediaPlayerDRM = mediaPlayerDRM;

        if (mediaPlayerDRM.getLicenseCopy() != null) {
            Log.d(TAG, "activity onPrepared. license lenght:" + mediaPlayerDRM.getLicenseCopy().length);
        } else {
            Log.d(TAG, "activity onPrepared. license is null");
        }
        // This must come before createPlayer, because calculateResumePoint reads this custom data.
        playerData.setLicenseCustomDataConfig(LicenseUtil.getConfigData(mediaPlayerDRM.getLicenseCopy()));
        boolean validate = LicenseUtil.validateSignature(playerData.getPlayerConfiguration(), playerData.getLicenseCustomDataConfig(),
                playerData.getSignatureVerifier(), playerData.getLicenseRequestTime());
        if (!validate) {
            Log.d(TAG, "custom data not validated");
            postError(1410, "License signature not validated");
        } else {
            // The first audio track is recorded as the analytics language, and an empty string is
            // used when the track list is null.
            String language = (mediaPlayerDRM.audioTrackList() == null) ? "" : mediaPlayerDRM.audioTrackList().get(0);
            analyticsInfo.getEventInfo().setLanguage(language);
            player = createPlayer(playerData);
            player.setCustomDataConfig(playerData.getLicenseCustomDataConfig());
            tryPlay(player);
        }
    }

    /**
     * A start failure becomes an error event, using the exception's extra as the error code.
     */
    private void tryPlay(PIKSPlayer player) {
        try {
            player.start();
        } catch (PIKSPRException e) {
            postError(e.getExtra(), e.getDescription());
        }
    }

    /**
     * Builds an ERROR event and dispatches it like a bus event, so every call ends in
     * finishActivityWithError.
     */
    private void postError(int errorCode, String errorDesc) {
        PlayerEvent playerEvent = new PlayerEvent();
        playerEvent.setResult(PlayerEvent.Result.ERROR);
        playerEvent.setErrorCode(errorCode);
        playerEvent.setErrorDesc(errorDesc);
        doOnPlayerEvent(playerEvent);
    }

    /**
     * Nothing is checked without a delegate. The delegate decides whether to show a dialog, report
     * an error or continue, and reports through these callbacks.
     */
    private void checkConnectivityStatus(final ConnectivityMessage connectivityMessage, final boolean cellularEnabled) {
        if (connectivityDelegate != null) {
            connectivityDelegate.checkNetworkStatus(this, cellularEnabled, connectivityMessage, new ConnectivityCallback() {
                @Override
                public void shouldShowDialog(AlertDialog alertDialog) {
                    Log.d(TAG, "shouldShowDialog");
                    onShowCellularChoice(alertDialog);
                }

                @Override
                public void error(int errorCode) {
                    Log.d(TAG, "error " + errorCode);
                    Intent returnIntent = new Intent();
                    returnIntent.putExtra("ERROR_CODE", errorCode);
                    returnIntent.putExtra("deviceIdHash", getDeviceIdHash());
                    setResult(RESULT_CANCELED, returnIntent);
                    finish();
                }

                @Override
                public void continueExecution() {
                    Log.d(TAG, "continueExecution");
                    if (player != null) {
                        player.connectivityContinueExecution();
                    }
                }

                @Override
                public void onAcceptDialog() {
                    if (player != null) {
                        continueExecution();
                    } else {
                        Intent returnIntent = new Intent();
                        returnIntent.putExtra("ERROR_CODE", PIKSPRException.PLAYER_PLAY_READY_ERROR);
                        setResult(RESULT_CANCELED, returnIntent);
                        finish();
                    }
                }

                @Override
                public void onCancelDialog() {
                    finish();
                    cellularAlertDialog.cancel();
                }
            });
        }
    }

    /**
     * The device id hash comes from the license custom data first, then from the current player,
     * and is null when neither is available.
     */
    private String getDeviceIdHash() {
        String deviceIdHash = null;
        if (playerData != null && playerData.getLicenseCustomDataConfig() != null) {
            Log.d("EXO", "getDeviceIdHash (getLicenseCustomDataConfig): " + playerData.getLicenseCustomDataConfig().getDeviceIdHash());
            deviceIdHash = playerData.getLicenseCustomDataConfig().getDeviceIdHash();
        } else if (player != null) {
            Log.d("EXO", "getDeviceIdHash (player): " + player.getDeviceIdHash());
            deviceIdHash = player.getDeviceIdHash();
        } else {
            Log.d("EXO", "getDeviceIdHash (null)");
        }
        return deviceIdHash;
    }

    /**
     * The receiver keeps the message and flag passed at its first registration. A new filter is
     * built on each call but is used only when a receiver is created.
     */
    private void registerConnectivityBroadCastReceiver(final ConnectivityMessage connectivityMessage, final boolean cellularEnabled) {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        if (connectionReceiver == null) {
            connectionReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    Log.d(TAG, "Connection change");
                    checkConnectivityStatus(connectivityMessage, cellularEnabled);
                }
            };
            registerReceiver(connectionReceiver, intentFilter);
        }
    }

    /**
     * Only the first dialog is shown and kept, and the player is paused before it appears. This
     * class never resets cellularAlertDialog, so later dialogs are dropped.
     */
    private void onShowCellularChoice(AlertDialog cellularDialog) {
        Log.d(TAG, "NETWORK - SHOWING CHOICE");
        if (cellularAlertDialog == null) {
            Log.d(TAG, "NETWORK - SHOWING dialog");
            if (player != null) {
                player.pause();
            }
            cellularAlertDialog = cellularDialog;
            cellularAlertDialog.show();
        }
    }

    /**
     * Each time the surface is created, the holder is replaced and startPlayback runs again.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Log.d(TAG, "surfaceCreated");
        mHolder = holder;
        startPlayback();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Only a player needs to hear about the lost surface; before any player exists nothing is
        // done.
        if (player != null) {
            player.surfaceDestroyed();
        }
    }


    //Check screen on / off
    public boolean isScreenOn = true;
    private ScreenStateReceiver screenStateReceiver;

    private void registerScreenStateReceiver() {
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        screenStateReceiver = new ScreenStateReceiver();
        registerReceiver(screenStateReceiver, intentFilter);
    }

    /**
     * Tracks screen on and off broadcasts; other actions leave isScreenOn unchanged.
     */
    private class ScreenStateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_SCREEN_ON.equals(action)) {
                isScreenOn = true;
            }  else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                isScreenOn = false;
            }
        }
    }


    /**
     * Reacts only to ACTION_UP and only once a player exists. The event is always passed to super,
     * so default handling such as back still runs.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        Log.d(TAG, "Key Press: {keyCode: " + event.getKeyCode() + ", action:" + event.getAction() + "}");
        if (player != null) {
            switch (event.getAction()) {
                case KeyEvent.ACTION_UP:
                    switch (event.getKeyCode()) {
                        case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
                            player.fastForward();
                            break;
                        case KeyEvent.KEYCODE_MEDIA_REWIND:
                            player.rewind();
                            break;
                        case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                            playPause();
                            break;
                        case KeyEvent.KEYCODE_MENU:
                            player.showSettingsForTv();
                            break;
                    }
            }
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Toggles playback through the player's own click handlers, using isPlaying to choose between
     * them.
     */
    private void playPause() {
        Log.d("TV", "playPause isPlaying: " + player.isPlaying());
        if (player.isPlaying()) {
            player.doOnPauseClick();
        } else {
            player.doOnPlayClick();
        }
    }


    /**
     * Only logs; WhiteBeam playback events do not change player state here.
     */
    @Override
    public void onPlaybackEvent(com.vallatia.whitebeam.cordova.event.PlayerEvent playbackEvent) {
        Log.d(TAG, "onPlaybackEvent");
    }

    /**
     * The list position is passed unchanged as the audio track index.
     */
    @Override
    public void onLanguageItemSelected(int position) {
        Log.d(TAG, "onLanguageItemSelected position " + position);
        player.selectAudioTrack(position);
    }

    @Override
    public void onSubtitleItemSelected(int position) {
        Log.d(TAG, "onSubtitleItemSelected position " + position);
        player.doOnSubtitleItemSelected(position);
    }

    /**
     * Contract between DRMPlayerInitializator and this activity, implemented inline in
     * startPlayBackWithDRM.
     */
    public interface PrepareDRMPlayerI {
        public void onPrepared(PIKSMediaPlayerI mediaPlayerDRM);
        public void onGettingLicenseError(PIKSMediaPlayerI mediaPlayerDRM, int what, int extra);
        public void onError(int errorCode, String errorMessage);
        public void preLicenseRequested();
    }
}
