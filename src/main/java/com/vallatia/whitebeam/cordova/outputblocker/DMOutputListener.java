package com.vallatia.whitebeam.cordova.outputblocker;

import android.app.Activity;

import com.vallatia.whitebeam.cordova.outputblocker.dlna.DlnaManager;
import com.vallatia.whitebeam.cordova.outputblocker.hdmi.HdmiManager;

/**
 * @class : DMOutputListener
 * 
 * DMOutputListener is the mechanism to make sure there is no active external
 * connections such as HDMI/DLNA
 * 
 */
public final class DMOutputListener {

    private Activity activity;
    private static DlnaManager dlnaManager;
    private HdmiManager hdmiManager;

    private static DMOutputListener instance;

    private DMOutputListener(Activity activityParam) {
        activity = activityParam;
        dlnaManager = DlnaManager.getInstance(activity); // listens to DLNA connection
        hdmiManager = HdmiManager.getInstance(activity); // listens to HDMI connection
    }

    /**
     * The activity is used only on the first call; later calls return the existing instance
     * unchanged.
     */
    public static DMOutputListener getInstance(Activity activity) {

        if (instance == null) {
            instance = new DMOutputListener(activity);
            dlnaManager = DlnaManager.getInstance(activity); // listens to DLNA connection
        }

        return instance;
    }

    public void stop() {
        hdmiManager.close();
        dlnaManager.close();
    }

    public void start() {
        dlnaManager.close();
        hdmiManager.close();

        dlnaManager = DlnaManager.getInstance(activity); // listens to DLNA connection
        hdmiManager = HdmiManager.getInstance(activity); // listens to HDMI connection
    }

    public boolean isHDMIConnected(){
        return hdmiManager.isHdmiConnected();
    }

    public boolean isDLNAConnected(){
        return dlnaManager.isDLNAConnected();
    }

    /**
     * True if either output is active. HDMI is read first, and the DLNA check then scans the
     * running processes.
     */
    public boolean isExternalConnection(){
        return isHDMIConnected() || isDLNAConnected();
    }


}
