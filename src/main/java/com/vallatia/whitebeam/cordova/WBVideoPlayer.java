/*
 * Forwards a 'play' call from JavaScript to a native player and reports the outcome back.
 * initialize registers the signature public key and creates the MediaPlayer, which receives every
 * action other than play. play parses its options with Gson and fills in license and playlist
 * fields. It hands them, with a JSON dump of WBVideoPlayerConfig, to the player under REQUEST_CODE
 * and fires vpStart. When that request returns, onActivityResult answers the callbackContext saved
 * by play and fires vpComplete, plus a cellular-setting event when Connectivity holds one.
 */
package com.vallatia.whitebeam.cordova;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Modifier;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WBVideoPlayer extends CordovaPlugin {

    /**
     * Passed with each player launch and the only request code onActivityResult acts on.
     */
    public static final int REQUEST_CODE = 195543262;

    private MediaPlayer mediaPlayer;

    private static final String TAG = "WBVideoPlayer";

    private static final String PLAY = "play";

    /**
     * Saved by play for onActivityResult, which runs later; a newer play replaces it, so only the
     * latest call receives the result.
     */
    private CallbackContext callbackContext;

    static {
        // Runs once when the class loads; if the library cannot be loaded the error is only
        // printed and the class still loads.
        try {
            System.loadLibrary("tpd");
        } catch (UnsatisfiedLinkError e) {
            e.printStackTrace();
        }
    }

    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        super.initialize(cordova, webView);

        Activity activity = cordova.getActivity();
        activity.getResources();

        // Same value as WBVideoPlayerConfig.SIGNATURE_PUBLIC_TAG; the public key is registered
        // under it.
        final String tag = "com.vallatia.whitebeam.verify";

        // Load the public key
        try {
            // Every failure is only logged, so initialize carries on and creates the player either
            // way.
            WBSignatureVerifier.addPublicKeyWithTag(WBVideoPlayerConfig.SIGNATURE_PUBLIC_KEY,tag);
            Log.d(TAG, tag+" successfully imported");
        } catch (InvalidKeyException e) {
            Log.d(TAG, "InvalidKeyException when importing key "+tag);
        } catch (InvalidKeySpecException e) {
            Log.d(TAG, "InvalidKeySpecException when importing key "+tag);
        } catch (NoSuchAlgorithmException e) {
            Log.d(TAG, "NoSuchAlgorithmException when importing key "+tag);
        } catch (SignatureException e) {
            Log.d(TAG, "SignatureException when importing key "+tag);
        } catch (UnsupportedEncodingException e) {
            Log.d(TAG, "UnsupportedEncodingException when importing key "+tag);
        }

        // Both execute and onActivityResult call into this player, so it has to exist before any
        // action or result arrives.
        mediaPlayer = new MediaPlayer(this);
        mediaPlayer.initialize(cordova, webView);
    }

    /**
     * Executes the request and returns PluginResult.
     *
     * @param action          The action to execute.
     * @param args            JSONArry of arguments for the plugin.
     * @param callbackContext The callback id used when calling back into JavaScript.
     * @return True if the action was valid, or false if not.
     * @throws org.json.JSONException
     */
    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {

        Log.d(TAG, "Executing action " + action);

        boolean handled = false;

        if (PLAY.equals(action)) {

            this.callbackContext = callbackContext;
            // Only the first argument is used. It must be a JSON object, or getJSONObject throws a
            // JSONException out of execute.
            playAction(action, args.getJSONObject(0).toString(), callbackContext);
            handled = true;

        } else {
            // Its return value decides whether Cordova treats the action as unknown.
            handled = mediaPlayer.execute(action, args, callbackContext);
        }

        return handled;
    }


    /**
     * Launch the native video player
     *
     * @param action
     * @param jsonArgs
     * @param callbackContext
     * @throws org.json.JSONException
     */
    private void playAction(String action, String jsonArgs, CallbackContext callbackContext) throws JSONException {

        Log.d(TAG, "using cordova-mediaplayer");

        Log.d(TAG, "playAction: " + jsonArgs);

        Gson gson = new Gson();
        PlaybackOptions playbackOptions = gson.fromJson(jsonArgs, PlaybackOptions.class);

        if (playbackOptions != null) {
            // With no license_acquisition_info given, the default object is used with the
            // top-level license_acquisition_url copied in, so the info object is always present
            // afterwards.
            if (playbackOptions.getLicense_acquisition_info() == null) {
                LicenseAcquisitionInfo lai = playbackOptions.getDefaultLicenseAcquisitionInfo();
                lai.setLicense_acquisition_url(playbackOptions.getLicense_acquisition_url());
                playbackOptions.setLicense_acquisition_info(lai);
            }
            // The timestamp header is added only to a headers map that already exists; none is
            // created.
            if (playbackOptions.getLicense_acquisition_info().getHeaders() != null) {
                playbackOptions.getLicense_acquisition_info().getHeaders().put("X-Requested-At", getUTCDateString());
            }
        }

        addMainAssetAndPreMedia(playbackOptions);

        mediaPlayer.play(callbackContext, playbackOptions, getConfiguration(), REQUEST_CODE);

        webView.sendJavascript("cordova.fireDocumentEvent('vpStart');");
    }

    /**
     * Formats the current time in GMT as 'EEE, d MMM yyyy HH:mm:ss GMT'. Day and month names
     * follow the default locale, since the formatter gets none, and the day of month is not
     * zero-padded.
     */
    public static String getUTCDateString() {
        Date date = new Date();
        String format = "EEE, d MMM yyyy HH:mm:ss 'GMT'";
        SimpleDateFormat formatter = new SimpleDateFormat(format);
        formatter.setTimeZone(java.util.TimeZone.getTimeZone("GMT"));
        return formatter.format(date);
    }

    /**
     * Generate the JSON configuration for the player native side
     */
    private String getConfiguration() {

        WBVideoPlayerConfig playerConfig = new WBVideoPlayerConfig();
        GsonBuilder gsonBuilder = new GsonBuilder();
        // This replaces Gson's default exclusion of static and transient fields with transient
        // alone. Static fields, such as WBVideoPlayerConfig's constants, are therefore written to
        // the JSON.
        gsonBuilder.excludeFieldsWithModifiers(Modifier.TRANSIENT);
        Gson gson = gsonBuilder.create();
        String result = gson.toJson(playerConfig);
        return result;
    }

    /**
     * Retrieve a main asset and pre-media into the configuration object
     */
    private void addMainAssetAndPreMedia(PlaybackOptions playbackOptions) {
        // Every non-advert item with a URL becomes the main asset, so the last one wins, and its
        // encryption key is copied when set. Advert URLs go to preMedia in order: [advert A, film
        // M, advert B] gives main M and preMedia [A, B]. Items without a URL are skipped.
        ArrayList<String> preMedia = new ArrayList<String>();
        for (int i = 0; i < playbackOptions.getPlaylist().size(); i++) {
            PlayItem playlistItem = playbackOptions.getPlaylist().get(i);
            String potentialURL = playlistItem.getUrl();
            Log.d(TAG, "Found potential url: " + potentialURL);
            boolean isMainAsset = false;
            if (playlistItem.isAdvert() == false) {
                isMainAsset = true;
            }
            if (potentialURL != null) {
                if (isMainAsset) {
                    playbackOptions.setMainAsset(potentialURL);
                    if (playlistItem.getEncryption_key() != null) {
                        playbackOptions.setEncryption_key(playlistItem.getEncryption_key());
                    }
                    Log.d(TAG, "Main asset is " + potentialURL);
                } else {
                    Log.d(TAG, "Adding " + potentialURL + " to pre media playlist");
                    preMedia.add(potentialURL);
                }
            }
        }
        playbackOptions.setPreMedia(preMedia);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {

        Log.d(TAG, "ON ACTIVITY RESULT");

        if (requestCode == REQUEST_CODE) {

            // A true result means the player dealt with the outcome itself, so neither the
            // callback nor any event is sent.
            boolean forcedFinish = mediaPlayer.onActivityResult(requestCode, resultCode, intent);

            if (!forcedFinish) {

                // The events are sent in one call only after the callback has been answered.
                String jsString = "";

                // Only 'on' or 'off' adds a vpSettingsUpdate event; any other value adds nothing.
                if (Connectivity.CellularSetting != null) {
                    if (Connectivity.CellularSetting.equals("on")) {
                        jsString += "cordova.fireDocumentEvent('vpSettingsUpdate', {setting: 'cellular', value: 'on'});";
                    } else if (Connectivity.CellularSetting.equals("off")) {
                        jsString += "cordova.fireDocumentEvent('vpSettingsUpdate', {setting: 'cellular', value: 'off'});";
                    }
                }

                jsString += "cordova.fireDocumentEvent('vpComplete');";

                // -1 reaches JavaScript as start_from when the extra is absent; with a null intent
                // the object is sent empty.
                int startFrom = -1;

                if (resultCode == Activity.RESULT_OK) {
                    JSONObject obj = new JSONObject();

                    if (intent != null) {
                        startFrom = intent.getIntExtra("startFrom", -1);

                        String deviceIdHash = intent.getStringExtra("deviceIdHash");

                        try {
                            obj.put("start_from", startFrom);
                            Log.d(TAG, "SETTING START FROM TO: " + startFrom);

                        } catch (JSONException e) {
                            Log.d(TAG, "Could not set start from param");
                        }

                        try {
                            // org.json's put removes the key for a null value, so device_id_hash
                            // is omitted when the extra is missing.
                            obj.put("device_id_hash", deviceIdHash);
                            Log.d(TAG, "SETTING DEVICE ID HASH TO: " + deviceIdHash);

                        } catch (JSONException e) {
                            Log.d(TAG, "Could not set device id hash param");
                        }
                    }

                    Log.d(TAG, "Setting startFrom to: " + startFrom + " and calling success");
                    callbackContext.success(obj);

                } else if (resultCode == Activity.RESULT_CANCELED) {

                    // A cancel without an intent counts as success with no payload. With one, the
                    // error object carries code as a string and start_from defaulting to 0, not
                    // -1. A missing ERROR_CODE gives "0".
                    if (intent == null) {
                        Log.d(TAG, "The user cancelled us and no info was sent");
                        if (callbackContext != null) {
                            callbackContext.success();
                        }
                    } else {

                        Log.d(TAG, "PLAYBACK WAS CANCELLED WITH AN INTENT");

                        JSONObject obj = new JSONObject();

                        int error_code = intent.getIntExtra("ERROR_CODE", 0);

                        try {
                            obj.put("code", Integer.toString(error_code));
                        } catch (JSONException e) {

                            Log.d(TAG, "Could not set code param");
                        }

                        int errorStartFrom = intent.getIntExtra("startFrom", 0);

                        try {
                            obj.put("start_from", errorStartFrom);
                            Log.d(TAG, "SETTING START FROM (ERROR) TO: " + errorStartFrom);
                        } catch (JSONException e) {
                            Log.d(TAG, "Could not set start from param");
                        }

                        String deviceIdHash = intent.getStringExtra("deviceIdHash");
                        try {
                            obj.put("device_id_hash", deviceIdHash);
                            Log.d(TAG, "SETTING DEVICE ID HASH TO: " + deviceIdHash);
                        } catch (JSONException e) {
                            Log.d(TAG, "Could not set device id hash param");
                        }

                        Log.d(TAG, "Calling error: " + Integer.toString(error_code));

                        callbackContext.error(obj);
                    }


                } else {

                    Log.d(TAG, "" + resultCode);
                    // Any other result code is reported as error 0 with no details.
                    callbackContext.error(0);

                }

                Log.d(TAG, "Sending: " + jsString);
                this.webView.sendJavascript(jsString);

            }

        }
    }


}
