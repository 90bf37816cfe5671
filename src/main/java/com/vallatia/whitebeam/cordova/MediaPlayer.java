/*
 * Starts DRM video playback from a Cordova web page and relays the player's progress back to it.
 * execute handles only the add/remove observer actions; play checks the device clock, registers
 * this object for player events, builds the license request headers, puts the HTTP and
 * license-acquirer delegates into the stores returned by their getInstance methods, and then
 * launches PlayReadyPlayerActivity for a result. While the player runs, successful heartbeat
 * events become 'vpProgress' document events in the web view. A clock failure fires 'mpError'
 * instead and starts nothing. initialize must run before play, because addCookie reads the web
 * view it stores.
 */
package com.vallatia.whitebeam.cordova;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.google.gson.Gson;
import com.vallatia.banyan.devices.sdk.android.dm.delegate.HttpDelegateStore;
import com.vallatia.mediaplayer.android.core.notification.EventHandler;
import com.vallatia.mediaplayer.android.core.notification.PlayerEvent;
import com.vallatia.banyan.devices.sdk.android.dm.timechecker.TimeChecker;
import com.vallatia.banyan.devices.sdk.android.drm.delegate.LivePromptData;
import com.vallatia.banyan.devices.sdk.android.drm.player.PIKSPlayer;
import com.vallatia.banyan.devices.sdk.android.drm.player.PlayReadyPlayerActivity;
import com.vallatia.banyan.devices.sdk.android.drm.playready.delegate.LicenseAcquirerDelegateStore;
import com.vallatia.banyan.devices.sdk.android.drm.playready.delegate.LicenseAcquirerFactory;
import com.vallatia.whitebeam.cordova.cookies.CookieManager;
import com.vallatia.whitebeam.cordova.utils.DisplayMetricsUtil;
import com.squareup.otto.Subscribe;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.json.JSONException;

public class MediaPlayer {

  private static final String PLAY = "play";
  private static final String ADD_OBSERVERS = "addObservers";
  private static final String REMOVE_OBSERVERS = "removeObservers";

  private static final String TAG = "MediaPlayer";
  /**
   * Set by each play call and kept until the next one; here it only receives the clock error.
   */
  public CallbackContext callbackContext;
  private WBVideoPlayer plugin;
  private static PIKSPlayer player;

    public static final String VIDEO_PATH = "VIDEO_PATH";
    public static final String VIDEO_TITLE = "TITLE";
    private static final String CLOSE_ON_COMPLETE = "CLOSE_ON_COMPLETE";

  /**
   * Stays null until an addObservers runnable has run on the UI thread, which is why
   * removeObservers and closeEventHandler check it first.
   */
  private EventHandler eventHandler;

  private CordovaWebView webView;

  public MediaPlayer(WBVideoPlayer plugin) {
    this.plugin = plugin;
  }

  public void initialize(CordovaInterface cordova, CordovaWebView webView) {
    this.webView = webView;
  }

  /**
   * Returns true for the add and remove observer actions and false for every other action,
   * including the play name, which this method does not dispatch.
   */
  public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
    Log.d(TAG, "execute: " + action + ", args: " + args);
    if (ADD_OBSERVERS.equals(action)) {
      addObservers(callbackContext);
    }  else if (REMOVE_OBSERVERS.equals(action)) {
      removeObservers(callbackContext);
    } else {
      return false;
    }
    return true;
  }

  private void addObservers(final CallbackContext callbackContext) {
    final Activity activity = this.plugin.cordova.getActivity();
    // Registration and the success reply both run later on the UI thread, so the page is answered
    // only after the register attempt.
    activity.runOnUiThread(new Runnable() {
      public void run() {
        eventHandler = EventHandler.getInstance();
        try {
          eventHandler.register(MediaPlayer.this);
        } catch (IllegalArgumentException e) {
          Log.d(TAG, "Class was already registered");
        }
        callbackContext.success();
      }
    });
  }

    /**
     * Same registration as above with no reply; play uses it before launching the player.
     */
    private void addObservers() {
        final Activity activity = this.plugin.cordova.getActivity();
        activity.runOnUiThread(new Runnable() {
            public void run() {
                eventHandler = EventHandler.getInstance();
                try {
                    eventHandler.register(MediaPlayer.this);
                } catch (IllegalArgumentException e) {
                    Log.d(TAG, "Class was already registered");
                }
            }
        });
    }

  /**
   * Unregisters only once a handler has been obtained by one of the addObservers methods; the
   * callback succeeds either way.
   */
  private void removeObservers(final CallbackContext callbackContext) {
    if (eventHandler != null) {
      final Activity activity = this.plugin.cordova.getActivity();
      activity.runOnUiThread(new Runnable() {
        public void run() {
          try {
            eventHandler.unregister(MediaPlayer.this);
          } catch (IllegalArgumentException e) {
            Log.d(TAG, "Class was not registered");
          }
          callbackContext.success();
        }
      });
    } else {
      callbackContext.success();
    }
  }

    /**
     * requestCode is handed back with the activity result. The callback only ever gets an error
     * here, and only from the clock check.
     */
    public void play(CallbackContext callbackContext, PlaybackOptions options, String playerConfiguration,  int requestCode) throws JSONException {
        this.callbackContext = callbackContext;
        SignatureVerifierConnector mySignatureVerifier = new SignatureVerifierConnector();
        Activity context = this.plugin.cordova.getActivity();
        TimeChecker tc = new TimeChecker();
        TimeChecker.Result validate = tc.validateTime(context);
        // Only GOOD and UNKNOWN allow playback. Any other result fires mpError with code 1404,
        // fails the callback and launches nothing.
        if (!validate.equals(TimeChecker.Result.GOOD) && !validate.equals(TimeChecker.Result.UNKNOWN)) {
            mediaPlayerError("1404");
            callbackContext.error("TimeChecker BAD");
        } else
            {
                // Registering before the activity starts lets heartbeats from it reach
                // onPlayerEvent, but the registration itself is posted to the UI thread and runs
                // later.
                addObservers();
                String videoPath = options.getMainAsset();
                // The same challenge string is used as the factory's custom data and again as the
                // customdata header.
                String challengeData = getChallengeData(options, context);

                String videoTitle = options.getAsset_info().getAsset_title();
                String packShot = options.getAsset_info().getAirplay_packshot();

                LicenseAcquisitionInfo lai = options.getLicense_acquisition_info();

                // addCookie returns the map it is given. The puts below come after the license
                // info's own headers, so they override any entries with the same keys.
                HashMap<String, String> headers = addCookie(lai.getHeaders(), lai.getLicense_acquisition_url());
                headers.put("customdata", getChallengeData(options, context));
                headers.put("X-Requesting-Version", "v5.3");
                headers.put("Content-Type", "application/octet-stream");
                headers.put("kid",options.getEncryption_key());
                // The delegate replaces whatever the shared store held, so a later play changes
                // the delegate seen by every holder of that store.
                MyPIKSDownloadHttpDelegate myDelegate = new MyPIKSDownloadHttpDelegate(headers);
                HttpDelegateStore delegateStore = HttpDelegateStore.getInstance();
                delegateStore.setDelegate(myDelegate);
                // The factory keeps the store rather than the delegate and reads the delegate only
                // when it builds a plugin.
                LicenseAcquirerFactory factory = new MyLicenseAcquirerFactory(lai.getLicense_acquisition_url(), challengeData, delegateStore);
                LicenseAcquirerDelegateStore licenseAcquirerDelegateStore = LicenseAcquirerDelegateStore.getInstance();
                licenseAcquirerDelegateStore.setLicenseAcquiererFactoy(factory);

                Intent intent = new Intent(context, PlayReadyPlayerActivity.class);
                MyMSCastDelegate myMSCastDelegate = new MyMSCastDelegate();
                intent.putExtra("VIDEO_URL", videoPath);
                intent.putExtra("VIDEO_TITLE", videoTitle);
                intent.putExtra(CLOSE_ON_COMPLETE, true);
                intent.putExtra("START_FROM", options.getStart_time());

                // The acquirer store is passed as an extra, so the factory set into it above is
                // Serializable.
                intent.putExtra("LICENSE_ADQUIRER_STORE", licenseAcquirerDelegateStore);

                intent.putExtra("PLAYER_CONFIG", playerConfiguration);
                intent.putExtra("SIGNATURE_VERIFIER", mySignatureVerifier);
                // Reads X-Requested-At from the same license info headers used to build the
                // request headers.
                intent.putExtra("LICENSE_REQUEST_TIME",options.getLicense_acquisition_info().getHeaders().get("X-Requested-At"));
                intent.putExtra("PRE_MEDIA",options.getPreMedia());
                intent.putExtra("CAST_DELEGATE",myMSCastDelegate);
                intent.putExtra("PACKSHOT",packShot);
                intent.putExtra("LIVE",options.isLive());
                intent.putExtra("PLAYER_TYPE", "EXO_PLAYER");
                // A null live prompt setting yields a null extra.
                LivePromptData lp = generateLivePromptData(options.getLive_prompt_settings());
                intent.putExtra("LIVE_PROMPT_SETTINGS", lp);
                if (options.getAnalytics_tags() != null) {
                    Log.d(TAG, "ANALYTICS_CONTENT_ID: "+options.getAnalytics_tags().getContentId());
                    intent.putExtra("ANALYTICS_CONTENT_ID", options.getAnalytics_tags().getContentId());
                    intent.putExtra("DISPLAY_LANGUAGE", options.getAnalytics_tags().getDisplayLanguage());
                }

                MyMSConnectivityDelegate connectivityDelegate = new MyMSConnectivityDelegate();
                intent.putExtra("CONNECTIVITY_DELEGATE",connectivityDelegate);
                com.vallatia.banyan.devices.sdk.android.drm.playready.delegate.ConnectivityMessage cm = generateConnectivityMessage(options.getCellular_messaging());
                intent.putExtra("CONNECTIVITY_MESSAGE",cm);
                intent.putExtra("CELLULAR_ENABLED",options.isCellular_enabled());
                intent.putExtra("CELLULAR_SETTING",options.getCellular_setting());
                intent.putExtra("ENCRYPTION_KEY",options.getEncryption_key());


            Gson gson = new Gson();
                // If subtitle choices are present, they are sent as JSON with type PNG; otherwise
                // only the type TTML is sent.
                if(options.getSubtitle_choices() != null) {

                    String json = gson.toJson(options.getSubtitle_choices());
                    intent.putExtra("SUBTITLE_CHOICES",json);
                    intent.putExtra("SUBTITLE_TYPE","PNG");
                } else {
                    intent.putExtra("SUBTITLE_TYPE","TTML");
                }

                // The result comes back to the plugin under requestCode, not to this object
                // directly.
                plugin.cordova.startActivityForResult(plugin, intent, requestCode);
            }
    }


  /**
   * The license info's challenge data wins when it is set. Otherwise the string is built: with
   * device type T and pin 1234 it becomes deviceType=T&pin=1234, and with no pin it is just
   * deviceType=T.
   */
  private String getChallengeData(PlaybackOptions options, Activity context) {

    String challengeData = options.getLicense_acquisition_info().getChallenge_data();
    if (challengeData == null) {
      challengeData = "deviceType=" + DisplayMetricsUtil.getDeviceType(context);

      if (options.getPin() != null) {
        challengeData = challengeData + "&pin=" + options.getPin();
      }
    }
    return challengeData;
  }

  /**
   * The cookie is looked up by protocol and host only, so the port and path of the license URL
   * play no part.
   */
  private HashMap<String, String> addCookie(HashMap<String, String> header, String laUrl) {
    URL url = getURL(laUrl);

    // Without a valid license URL there is no origin, so no cookie is added.
    if (url != null) {
      String cookie = CookieManager.getInstance().getCookie(url.getProtocol() + "://" + url.getHost(), this.webView);

      header.put("Cookie", cookie);
    }
    return header;
  }

  /**
   * Returns null when the string does not parse, and addCookie treats that as no cookie.
   */
  private URL getURL(String urlString) {

    URL url = null;
    try {
      url = new URL(urlString);
    } catch (MalformedURLException e) {
      Log.e(TAG, "MalformedURLException");
    }

    return url;
  }

  /**
   * Copies the app's message, ok and cancel texts into the SDK type; null input gives null.
   */
  private com.vallatia.banyan.devices.sdk.android.drm.playready.delegate.ConnectivityMessage generateConnectivityMessage(CellularMessaging appCellularMessaging){
        if (appCellularMessaging == null) return null;
        com.vallatia.banyan.devices.sdk.android.drm.playready.delegate.ConnectivityMessage cm = new com.vallatia.banyan.devices.sdk.android.drm.playready.delegate.ConnectivityMessage();
        cm.setMessage(appCellularMessaging.getMessage());
        cm.setOk(appCellularMessaging.getOk());
        cm.setCancel(appCellularMessaging.getCancel());
        return cm;
  }

    /**
     * Same copy for the live prompt: timeout, message and button text; null input gives null.
     */
    private LivePromptData generateLivePromptData(LivePromptSettings livePromptSettings){
        if (livePromptSettings == null) return null;
        LivePromptData lp = new LivePromptData();
        lp.setTimeout_interval(livePromptSettings.getTimeout_interval());
        lp.setMessage(livePromptSettings.getMessage());
        lp.setButton_text(livePromptSettings.getButton_text());
        return lp;
    }

    /**
     * Posted to the UI thread before touching the web view. time is inserted unquoted and the hash
     * quoted, so time 125 and hash ab give cordova.fireDocumentEvent('vpProgress', {time: 125,
     * device_id_hash: 'ab'}).
     */
    private void updateResumePoint(final String time, final String deviceIdHash, final String personalisationServicesEnabled) {

        final CordovaWebView webView = this.plugin.webView;
        this.plugin.cordova.getActivity().runOnUiThread(new Runnable() {
          public void run() {
            Log.d(TAG, "Calling player time update");
            String event = "cordova.fireDocumentEvent('vpProgress', {time: " + time + ", device_id_hash: '" + deviceIdHash + "'})";
            Log.d(TAG, "Calling player time update. Event:" + event);
            webView.sendJavascript(event);
          }
        });
    }

  /**
   * Runs on the caller's thread. Code 1404 becomes cordova.fireDocumentEvent('mpError', {code:
   * '1404'});.
   */
  private void mediaPlayerError(String errorCode) {

    final CordovaWebView webView = this.plugin.webView;
    String event = "cordova.fireDocumentEvent('mpError', {code: '" + errorCode + "'});";
    webView.sendJavascript(event);
  }

    /**
     * Unregisters for any request code and result, and always returns false.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "ON ACTIVITY RESULT");
        closeEventHandler();
        return false;
    }

    /**
     * Only successful HEARTBEAT events are forwarded, with the time and device_id_hash values of
     * their data.
     */
    @Subscribe
    public void onPlayerEvent(PlayerEvent playerEvent){
        Log.d(TAG, "onPlayerEvent");
        if (playerEvent.getResult().equals(PlayerEvent.Result.OK) && playerEvent.getEventType() != null){
            if (playerEvent.getEventType().equals(PlayerEvent.Type.HEARTBEAT))
                updateResumePoint(playerEvent.getData().get("time"),playerEvent.getData().get("device_id_hash"),  playerEvent.getData().get("personalisationServicesEnabled"));
            return;
        }
    }

    /**
     * Same unregister as removeObservers, without a reply. A handler that was never obtained means
     * nothing was registered.
     */
    private void closeEventHandler() {
        if (this.eventHandler != null) {
            final Activity activity = this.plugin.cordova.getActivity();
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    try {
                        eventHandler.unregister(MediaPlayer.this);
                    } catch (IllegalArgumentException e){
                        Log.d(TAG, "Class was not registered");
                    }
                }
            });
        }
    }

}
