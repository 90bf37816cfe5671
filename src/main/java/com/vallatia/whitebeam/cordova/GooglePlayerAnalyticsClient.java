/*
 * A Cordova plugin that subscribes to the shared EventHandler bus and turns each player event into
 * a "trackEvent" call on the UniversalAnalytics plugin. It registers in initialize and
 * startMonitoring, and unregisters in stopMonitoring and onDestroy, always posting the work to the
 * UI thread. onPlayerEvent picks a handler by event type. Each handler builds an argument array
 * whose category is "Playback" and whose label is the asset identifier saved at the last
 * main-asset start. Results go to whichever callbackContext was stored most recently.
 */
package com.vallatia.whitebeam.cordova;

import android.app.Activity;
import android.util.Log;

import com.danielcwilson.plugins.analytics.UniversalAnalyticsPlugin;
import com.vallatia.whitebeam.cordova.event.EventHandler;
import com.vallatia.whitebeam.cordova.event.PlayerEvent;
import com.squareup.otto.Subscribe;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * Listens to player events and forwards them as tracking events to the Universal Analytics plugin
 */
public class GooglePlayerAnalyticsClient extends CordovaPlugin {

    private static final String TAG = "GooglePlayerAnalyticsClient";
    private static final String START_MONITORING_ACTION = "startMonitoring";
    private static final String STOP_MONITORING_ACTION = "stopMonitoring";
    /**
     * Starts as a context with an empty id, built in initialize, and is replaced on each execute
     * call; every trackEvent result is delivered to it.
     */
    private CallbackContext callbackContext;
    private EventHandler eventHandler;
    private Activity mActivity;
    /**
     * Found through the plugin manager under the name "UniversalAnalytics" and cast to that plugin
     * type.
     */
    private UniversalAnalyticsPlugin uaPlugin;
    /**
     * Set only by onMainAssetPlayStart and reused as the label of every later event, so it is null
     * for events that arrive before any main start.
     */
    private String assetIdentifier;

    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {

        Log.d(TAG, "GooglePlayerAnalyticsClient initialize");
        super.initialize(cordova, webView);
        // Gives executeOnGAPlugin a context to pass before JavaScript has called execute.
        this.callbackContext = new CallbackContext("", webView);

        this.uaPlugin = (UniversalAnalyticsPlugin) webView.getPluginManager().getPlugin("UniversalAnalytics");

        mActivity = cordova.getActivity();

        // Registering here means events are tracked as soon as the plugin starts, without waiting
        // for startMonitoring.
        registerEventHandler();
    }

    @Override
    public void onDestroy() {
         unregisterEventHandler();
        super.onDestroy();
    }

    private void registerEventHandler(){
        this.eventHandler = EventHandler.getInstance();
        // register runs on the UI thread. An IllegalArgumentException from it is logged and
        // swallowed, so repeated registration, for example startMonitoring after initialize, does
        // not crash that thread.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    eventHandler.register(GooglePlayerAnalyticsClient.this);
                } catch (IllegalArgumentException e) {
                    Log.e(TAG, "Object already registered");
                }
            }
        });
    }

    private void unregisterEventHandler(){
        // Unregistering is posted to the UI thread like registering, so the two run in the order
        // they were requested.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The null check covers an unregister request made before eventHandler has
                    // been assigned.
                    if (eventHandler != null) {
                        eventHandler.unregister(GooglePlayerAnalyticsClient.this);
                    }
                } catch (IllegalArgumentException e) {
                    Log.e(TAG, "Event handler was already unregistered");
                }
            }
        });
    }


    @Override
    public boolean execute(String action, JSONArray args,
                           CallbackContext callbackContext) throws JSONException {

      Log.d(TAG, "Executing action " + action);
        // Replacing the stored context here sends later trackEvent results to the most recent
        // JavaScript caller.
        this.callbackContext = callbackContext;
        if (START_MONITORING_ACTION.equals(action)) {
            startMonitoring();
        } else if (STOP_MONITORING_ACTION.equals(action)) {
            stopMonitoring();
        }
        // Always returns true, so unknown actions are accepted silently rather than reported as
        // invalid.
        return true;
    }

    private void startMonitoring(){
        Log.d(TAG, "startMonitoring");
        registerEventHandler();
    }

    private void stopMonitoring(){
        Log.d(TAG, "stopMonitoring");
        unregisterEventHandler();
    }

    /**
     * Called by the bus for each posted PlayerEvent. Types are tested in order with equals, and a
     * type not listed here is ignored with only the log line.
     */
    @Subscribe public void onPlayerEvent(PlayerEvent playerEvent){
        Log.d(TAG, "onPlayerEvent. Type: "+playerEvent.getEventType());
        if(playerEvent.getEventType().equals(PlayerEvent.Type.MAIN_ASSET_PLAY_START)){
            onMainAssetPlayStart(playerEvent);
        }else if(playerEvent.getEventType().equals(PlayerEvent.Type.MAIN_ASSET_PLAY_END)){
            onMainAssetPlayEnd(playerEvent);
        }else if(playerEvent.getEventType().equals(PlayerEvent.Type.ADVERTS_START)){
            onAdvertsStart(playerEvent);
        }else if(playerEvent.getEventType().equals(PlayerEvent.Type.ADVERTS_END)){
            onAdvertsEnd(playerEvent);
        }else if(playerEvent.getEventType().equals(PlayerEvent.Type.PLAYBACK_ERROR)){
            onPlayBackError(playerEvent);
        }else if(playerEvent.getEventType().equals(PlayerEvent.Type.USER_PAUSE)){
            onUserPause(playerEvent);
        }else if(playerEvent.getEventType().equals(PlayerEvent.Type.USER_PLAY)){
            onUserPlay(playerEvent);
        }else if(playerEvent.getEventType().equals(PlayerEvent.Type.USER_SCRUB)){
            onUserScrub(playerEvent);
        }else if(playerEvent.getEventType().equals(PlayerEvent.Type.SUBTITLES_TOGGLED)){
            onSubtitlesToggled(playerEvent);
        }else if(playerEvent.getEventType().equals(PlayerEvent.Type.AUTO_BITRATE_CHANGE)){
            onAutoBitrateChange(playerEvent);
        }else if(playerEvent.getEventType().equals(PlayerEvent.Type.OUTPUT_CHROMECAST)){
            onOutputChromecast(playerEvent);
        }

    }

    /**
     * The form without a value, used only for the chromecast event.
     */
    private JSONArray generateArgs(String category, String action, String label){
        JSONArray args = new JSONArray();
        args.put(category);
        args.put(action);
        args.put(label);
        return args;
    }

    /**
     * The array order, category, action, label, value, is the positional order the trackEvent call
     * reads.
     */
    private JSONArray generateArgs(String category, String action, String label, long value){
        JSONArray args = new JSONArray();
        args.put(category);
        args.put(action);
        args.put(label);
        args.put(value);
        return args;
    }


    private void executeOnGAPlugin(JSONArray args){
        try {
            // The "trackEvent" action name selects event tracking on the analytics plugin, and
            // this object's callbackContext receives its result.
            uaPlugin.execute("trackEvent", args, callbackContext);
        } catch (JSONException e) {
            // A JSONException is only logged, so a failed track is dropped without any retry.
            Log.e(TAG, "JSONException calling uaPlugin.execute");
        }
    }

    private void onMainAssetPlayStart(PlayerEvent playerEvent){
        Log.d(TAG, "onMainAssetPlayStart");
        // The identifier is saved before the args are built, so this event and all later ones
        // share it as their label.
        this.assetIdentifier = playerEvent.getData().get("assetIdentifier");
        String playbackTime = playerEvent.getData().get("playbackTime");
        // playbackTime must be a decimal long. For example, "12500" gives the value 12500, while a
        // missing or non-numeric value makes Long.parseLong throw and the event is not tracked.
        JSONArray args = generateArgs("Playback", "main_start", this.assetIdentifier, Long.parseLong(playbackTime));
        executeOnGAPlugin(args);
    }

    private void onMainAssetPlayEnd(PlayerEvent playerEvent){
        Log.d(TAG, "onMainAssetPlayEnd");
        String playbackTime = playerEvent.getData().get("playbackTime");
        JSONArray args = generateArgs("Playback", "main_end", this.assetIdentifier, Long.parseLong(playbackTime));
        executeOnGAPlugin(args);
    }
    private void onAdvertsStart(PlayerEvent playerEvent){
        Log.d(TAG, "onAdvertsStart");
        String playbackTime = playerEvent.getData().get("playbackTime");
        JSONArray args = generateArgs("Playback", "adv_start", this.assetIdentifier, Long.parseLong(playbackTime));
        executeOnGAPlugin(args);
    }
    private void onAdvertsEnd(PlayerEvent playerEvent){
        Log.d(TAG, "onAdvertsEnd");
        String playbackTime = playerEvent.getData().get("playbackTime");
        JSONArray args = generateArgs("Playback", "adv_end", this.assetIdentifier, Long.parseLong(playbackTime));
        executeOnGAPlugin(args);
    }
    private void onPlayBackError(PlayerEvent playerEvent){
        Log.d(TAG, "onPlayBackError");
        // The error code is parsed as an int and widened to long by the four-argument overload.
        // For example, "404" gives the value 404.
        int errorCode = Integer.parseInt(playerEvent.getErrorCode());
        JSONArray args = generateArgs("Playback", "error", this.assetIdentifier, errorCode);
        executeOnGAPlugin(args);
    }
    private void onUserPause(PlayerEvent playerEvent){
        Log.d(TAG, "onUserPause");
        String playbackTime = playerEvent.getData().get("playbackTime");
        JSONArray args = generateArgs("Playback", "pause", this.assetIdentifier, Long.parseLong(playbackTime));
        executeOnGAPlugin(args);
    }
    private void onUserPlay(PlayerEvent playerEvent){
        Log.d(TAG, "onUserPlay");
        String playbackTime = playerEvent.getData().get("playbackTime");
        JSONArray args = generateArgs("Playback", "play", this.assetIdentifier, Long.parseLong(playbackTime));
        executeOnGAPlugin(args);
    }
    private void onUserScrub(PlayerEvent playerEvent){
        Log.d(TAG, "onUserScrub");
        String playbackTime = playerEvent.getData().get("playbackTime");
        JSONArray args = generateArgs("Playback", "scrub", this.assetIdentifier, Long.parseLong(playbackTime));
        executeOnGAPlugin(args);
    }
    private void onSubtitlesToggled(PlayerEvent playerEvent){
        Log.d(TAG, "onSubtitlesToggled");
        String playbackTime = playerEvent.getData().get("playbackTime");
        JSONArray args = generateArgs("Playback", "change_subtitles", this.assetIdentifier, Long.parseLong(playbackTime));
        executeOnGAPlugin(args);
    }
    private void onAutoBitrateChange(PlayerEvent playerEvent){
        Log.d(TAG, "onAutoBitrateChange");
        // This event reads the "observedBitrate" key instead of playbackTime, but applies the same
        // parse rule.
        String observedBitrate = playerEvent.getData().get("observedBitrate");
        JSONArray args = generateArgs("Playback", "observed_bitrate", this.assetIdentifier, Long.parseLong(observedBitrate));
        executeOnGAPlugin(args);
    }
    private void onOutputChromecast(PlayerEvent playerEvent){
        Log.d(TAG, "onOutputChromecast");
        // No numeric value is sent for this event.
        JSONArray args = generateArgs("Playback", "chromecast", this.assetIdentifier);
        executeOnGAPlugin(args);
    }

}
