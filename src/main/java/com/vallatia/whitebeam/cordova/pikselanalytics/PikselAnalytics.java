/*
 * Cordova plugin that turns player events from a shared event bus into analytics events sent
 * through an AnalyticsManager. The "startMonitoring" action parses its first argument into
 * InitializationParams with Gson, registers the plugin on the bus and, on the UI thread, creates a
 * Handler and an AnalyticsManager and initializes analytics with platform and tenant options. Each
 * bootstrap response may change the playback window; once a LOAD event has been seen, a
 * self-rescheduling Runnable posts a PLAYBACK_SHOULD_BE_SENT event onto the bus at that interval.
 * "stopMonitoring" unregisters from the bus and removes the pending task.
 */
package com.vallatia.whitebeam.cordova.pikselanalytics;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;

import com.google.gson.Gson;
import com.vallatia.whitebeam.analytics.AnalyticsManager;
import com.vallatia.whitebeam.analytics.config.EventType;
import com.vallatia.whitebeam.analytics.event.Event;
import com.vallatia.whitebeam.analytics.response.Bootstrap;
import com.vallatia.whitebeam.cordova.event.EventHandler;
import com.vallatia.whitebeam.cordova.event.PlayerEvent;
import com.vallatia.whitebeam.cordova.pikselanalytics.config.CommonEventOptionGenerator;
import com.vallatia.whitebeam.cordova.pikselanalytics.config.factory.EventOptionFactory;
import com.vallatia.whitebeam.cordova.pikselanalytics.config.translator.EventTranslator;
import com.squareup.otto.Subscribe;

import java.util.HashMap;
import java.util.List;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.json.JSONException;

public class PikselAnalytics extends CordovaPlugin {

    private static final String TAG = "PikselAnalytics";
    private static final String START_MONITORING_ACTION = "startMonitoring";
    private static final String STOP_MONITORING_ACTION = "stopMonitoring";
    private static final String CLIENT_ID = "PikselAnalytics";

    private EventHandler eventHandler;

    private AnalyticsManager.AnalyticsClientCallback analyticsCallback;
    private AnalyticsManager analyticsManager;
    private Bootstrap bootstrap;
    /**
     * Interval in seconds, taken from the bootstrap; the task multiplies it by 1000, so 30 gives a
     * 30000 ms delay.
     */
    private long playbackWindow;
    /**
     * Tells runPlaybackTask whether a run is already scheduled, so a restart removes the pending
     * callback before running again.
     */
    private boolean playbackTaskIsRunning;
    /**
     * One map reused for every periodic event: the client id is set once in initialize and the
     * window value is overwritten on each run.
     */
    private HashMap<String, String> eventData;

    private Activity mActivity;

    private Handler handler;
    private boolean isVideoLoaded;

    private InitializationParams initializationParams;

    private Runnable playbackTask = new Runnable() {

        @Override
        public void run() {
            try {
                Log.d(TAG, "playbackTask run. playBackIntervalSeconds " + playbackWindow);
                PlayerEvent event = new PlayerEvent();
                event.setResult(PlayerEvent.Result.OK);
                event.setEventType(PlayerEvent.Type.PLAYBACK_SHOULD_BE_SENT);
                eventData.put(PlayerEvent.DataType.PLAYBACK_WINDOW.getId(), Long.toString(playbackWindow));
                event.setData(eventData);
                eventHandler.post(event);
            } finally {
                // Rescheduling sits in finally so the loop keeps going even if posting throws;
                // only stopPlaybackTask breaks it by removing the callback.
                handler.postDelayed(playbackTask, playbackWindow * 1000);
            }
        }

    };

    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        super.initialize(cordova, webView);
        mActivity = cordova.getActivity();
        eventData = new HashMap<>();
        // The client id is how onPlayerEvent recognises PLAYBACK events tagged by this plugin.
        eventData.put(PlayerEvent.DataType.CLIENT_ID.getId(), CLIENT_ID);
    }

    private void addObservers(Activity activity) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "addObservers");

                registerEventHandler();
            }
        });
    }

    private void registerEventHandler() {
        eventHandler = EventHandler.getInstance();
        try {
            // A second registration throws IllegalArgumentException; catching it means a repeated
            // startMonitoring only logs.
            eventHandler.register(this);
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "Object already registered");
        }
    }

    private void unregisterEventHandler() {
        try {
            if (eventHandler != null) {
                eventHandler.unregister(this);
            }
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "Event handler was already unregistered");
        }
    }

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        Log.d(TAG, "Executing action " + action);
        if (START_MONITORING_ACTION.equals(action)) {
            // A missing or non-object first argument throws JSONException, which propagates out of
            // execute.
            String params = args.getJSONObject(0).toString();
            Log.d(TAG, "params: " + params);
            Gson gson = new Gson();
            initializationParams = gson.fromJson(args.getJSONObject(0).toString(), InitializationParams.class);
            // Registration and startMonitoring are queued to the UI thread in this order, so the
            // Handler created in startMonitoring is bound to the UI looper.
            addObservers(mActivity);

            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    startMonitoring(initializationParams);
                }
            });
        } else if (STOP_MONITORING_ACTION.equals(action)) {
            stopMonitoring();
        }
        return true;
    }

    private void initializeAnalytics(InitializationParams initializationParams) {
        analyticsCallback = new AnalyticsManager.AnalyticsClientCallback() {
            @Override
            public void onResponse(Bootstrap bootstrap, List<Event> eventsSent) {
                PikselAnalytics.this.bootstrap = bootstrap;
                // Example: with the window at 0 and a bootstrap reporting 30, playbackWindow
                // becomes 30 and, if a video is loaded, the task restarts on a 30-second cycle; an
                // unchanged value does nothing.
                if (bootstrap.getPlaybackwindow() != playbackWindow) {
                    Log.d(TAG, "New  playbackWindow " + playbackWindow);
                    playbackWindow = bootstrap.getPlaybackwindow();
                    if (isVideoLoaded) {
                        runPlaybackTask();
                    }
                }
            }

            @Override
            public void onFailure(Throwable t) {

            }
        };

        HashMap<String, String> options = new HashMap<>();
        // Keys "p" and "t" carry platform and tenant to initializeAnalytics.
        options.put("p", initializationParams.getPlatform());
        options.put("t", initializationParams.getTenant());
        analyticsManager.initializeAnalytics(initializationParams.getBootstrap(), options, analyticsCallback);
    }

    private void startMonitoring(InitializationParams initializationParams) {
        Log.d(TAG, "startMonitoring");
        // Zero keeps runPlaybackTask idle until a bootstrap response supplies a window. A task
        // still scheduled by an earlier start is removed from its handler first.
        playbackWindow = 0;
        if (handler != null) {
            stopPlaybackTask();
        }
        // new Handler() binds to the calling thread's looper, which is the UI thread here because
        // execute queues this call there.
        handler = new Handler();
        analyticsManager = new AnalyticsManager();
        initializeAnalytics(initializationParams);
    }

    private void stopMonitoring() {
        Log.d(TAG, "stopMonitoring");
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                unregisterEventHandler();
                if (handler != null) {
                    stopPlaybackTask();
                }
            }
        });
    }

    @Subscribe
    public void onPlayerEvent(PlayerEvent playerEvent) {
        Log.d(TAG, "onPlayerEvent. Type: " + playerEvent.getEventType());
        EventType pikselAnalyticsEventType;
        CommonEventOptionGenerator commonEventOptionGenerator;
        HashMap<String, String> data;

        // PLAYBACK_SET_UP events are dropped; PLAYBACK events pass only when their data carries
        // this plugin's client id; any other type passes.
        if (!playerEvent.getEventType().equals(PlayerEvent.Type.PLAYBACK_SET_UP)) {
            data = playerEvent.getData();
            if (!playerEvent.getEventType().equals(PlayerEvent.Type.PLAYBACK) ||
                    (data != null && CLIENT_ID.equals(data.get(PlayerEvent.DataType.CLIENT_ID.getId())))) {
                if (playerEvent.getEventType().equals(PlayerEvent.Type.LOAD)) {
                    // Stays true for the plugin's lifetime, so later window changes from bootstrap
                    // responses restart the task.
                    isVideoLoaded = true;
                    // Start (or restart) the periodic playback task
                    runPlaybackTask();
                }

                pikselAnalyticsEventType = EventTranslator.getPikselAnalyticsType(playerEvent.getEventType());
                // Error events whose ADV data is "1" are sent as advert errors instead.
                if (EventType.ERROR_EVENT.equals(pikselAnalyticsEventType) && isAdvert(playerEvent)) {
                    pikselAnalyticsEventType = EventType.ADV_ERROR_EVENT;
                }
                commonEventOptionGenerator = EventOptionFactory.getCommonEventOptionGenerator(
                        pikselAnalyticsEventType, initializationParams.getPlatform(),
                        initializationParams.getTenant(), bootstrap);

                // Player types with no translation come back null and are not sent.
                if (pikselAnalyticsEventType != null) {
                    analyticsManager.sendEvent(pikselAnalyticsEventType, commonEventOptionGenerator.getOptions(playerEvent), analyticsCallback);
                }
            }

        }

    }

    private boolean isAdvert(PlayerEvent playerEvent) {
        HashMap<String, String> data = playerEvent.getData();
        return data != null && "1".equals(data.get(PlayerEvent.DataType.ADV.getId()));
    }


    /**
     * With a window of 0 nothing runs and the flag stays unchanged; otherwise the first run
     * happens immediately, then every window seconds, and a running loop is cleared first so only
     * one copy stays scheduled.
     */
    private void runPlaybackTask() {
        if (playbackWindow != 0) {
            if (!playbackTaskIsRunning) {
                playbackTask.run();
            } else {
                stopPlaybackTask();
                playbackTask.run();
            }
            playbackTaskIsRunning = true;
        }
    }

    /**
     * Callers make sure handler exists before calling this.
     */
    private void stopPlaybackTask() {
        playbackTaskIsRunning = false;
        handler.removeCallbacks(playbackTask);
    }

}
