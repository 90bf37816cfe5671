/*
 * Reports whether a DLNA-style external output is active by scanning the running app processes for
 * one fixed process name, and also takes "DLNA" OutputEvents from the shared EventHandler bus. The
 * single instance is built when the class loads and registers itself on the bus in its
 * constructor. getInstance stores the Activity and refreshes the static connected flag.
 * isDLNAConnected rescans on every call, so a value set by the subscriber is replaced at the next
 * query. close cancels the static timer only when one is set.
 */
package com.vallatia.whitebeam.cordova.outputblocker.dlna;

import android.app.Activity;
import android.app.ActivityManager;

import com.vallatia.mediaplayer.android.core.notification.EventHandler;
import com.vallatia.whitebeam.cordova.outputblocker.event.OutputEvent;
import com.squareup.otto.Subscribe;

import java.util.List;
import java.util.Timer;

public final class DlnaManager {

    /**
     * Written by the subscriber and by both lookups; whichever runs last wins.
     */
    private static boolean connected;

    private EventHandler eventHandler;
    private static final DlnaManager INSTANCE = new DlnaManager();

    private static Activity mActivity;
    private static Timer timer;

    public DlnaManager() {
        eventHandler = EventHandler.getInstance();
        eventHandler.register(this);
    }

    public boolean isDLNAConnected(){
        connected = checkConnection();
        return connected;
    }

    @Subscribe
    public void onDlnaConnection(OutputEvent event) {
        // HdmiManager posts "HDMI" events on the same bus; this check makes them leave the flag
        // alone.
        if (event.getType().equals("DLNA")) {
            connected = event.isConnected();
        }
    }

    public void close() {
        if (timer != null) {
            timer.cancel();
        }
    }

    public static DlnaManager getInstance(Activity activity) {
        mActivity = activity;
        // mActivity is set first because checkConnection needs it to reach the activity system
        // service.
        connected = checkConnection();
        return INSTANCE;
    }

    // A running Chromecast app process counts as an external connection
    private static boolean checkConnection() {
        boolean ret = false;
        ActivityManager am = (ActivityManager)mActivity.getSystemService(Activity.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> procInfos = am.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo runningAppProcessInfo : procInfos) {
            if (runningAppProcessInfo.processName.equals("com.google.android.apps.chromecast.app")) {
                ret = true;
                // Stops at the first matching process name; with no match the result stays false.
                break;
            }
        }
        return ret;
    }

}
