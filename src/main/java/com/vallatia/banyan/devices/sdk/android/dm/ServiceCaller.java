/*
 * Builds the intents that start DownloadService. Each public method puts its argument in a Bundle
 * under a fixed key. callServiceWithArgs then adds the notification config, sets the action and
 * starts the service. A fresh TamperDetector is asked before each start, and the intent is sent
 * only when it reports NONE. Otherwise the command is dropped without any error to the caller.
 */
package com.vallatia.banyan.devices.sdk.android.dm;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.vallatia.banyan.devices.sdk.android.dm.manifest.ManifestRequest;
import com.vallatia.banyan.devices.sdk.android.dm.service.DownloadService;
import com.vallatia.banyan.devices.sdk.android.dm.service.notification.DownloadManagerNotification;

public class ServiceCaller {

    /**
     * Stays null when the one-argument constructor is used, yet is still put into every bundle
     * under NOTIFICATION_CONFIG.
     */
    private DownloadManagerNotification downloadManagerNotification;

    // The tamper check runs here before DownloadService has loaded, so its library is loaded here too.
    static {
        try {
            System.loadLibrary("dlm");
        } catch (UnsatisfiedLinkError e) {
            // A failed load is only printed and the class still initialises; any later call to a
            // TamperDetector native method then throws UnsatisfiedLinkError.
            e.printStackTrace();
        }
    }

    public ServiceCaller(Context context) {

    }

    public ServiceCaller(Context context, DownloadManagerNotification downloadManagerNotification) {
        this.downloadManagerNotification = downloadManagerNotification;
    }

    public void callDownloadService(Context context, Uri manifestURI, final String action) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("DATA_MANIFEST_URI", manifestURI);
        callServiceWithArgs(context, action, bundle);
    }

    public void callDownloadService(Context context, final String action) {
        // Same steps as callServiceWithArgs with an empty bundle, so the intent carries only the
        // notification config and the action.
        Intent intent = new Intent(context, DownloadService.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("NOTIFICATION_CONFIG", downloadManagerNotification);
        intent.putExtras(bundle);
        intent.setAction(action);
        TamperDetector td = new TamperDetector();
        // A new detector is made per call, so the native checks run again for every command.
        if (td.tamperDetected().equals(TamperDetector.TAMPER_TYPE.NONE)) {
            context.startService(intent);
        }
    }

    public void callDownloadService(Context context, ManifestRequest manifestRequest, final String action) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("DATA_MANIFEST", manifestRequest);
        callServiceWithArgs(context, action, bundle);

    }

    public void callDownloadServiceUsingIdentifier(Context context, String manifestIdentifier, final String action) {
        Bundle bundle = new Bundle();
        bundle.putString("DATA_MANIFEST_IDENTIFIER", manifestIdentifier);
        callServiceWithArgs(context, action, bundle);

    }


    public void callDownloadService(Context context, boolean isWifiOnly, final String action) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("DATA_USER_WIFI_PREFERENCE", isWifiOnly);
        callServiceWithArgs(context, action, bundle);

    }

    public void callMaxActiveBundle(Context context, int activeBundleCount, final String action) {
        Bundle bundle = new Bundle();
        bundle.putInt("DATA_USER_MAX_ACTIVE_BUNDLE", activeBundleCount);
        callServiceWithArgs(context, action, bundle);

    }


    private void callServiceWithArgs(Context context, final String action, Bundle bundle) {
        Intent intent = new Intent(context, DownloadService.class);
        bundle.putSerializable("NOTIFICATION_CONFIG", downloadManagerNotification);
        intent.putExtras(bundle);
        intent.setAction(action);
        TamperDetector td = new TamperDetector();
        if (td.tamperDetected().equals(TamperDetector.TAMPER_TYPE.NONE)) {
            context.startService(intent);
        }
    }

    public void callDownloadServiceQueue(Context context, Uri manifestURI, int pos, final String action) {
        Bundle bundle = new Bundle();
        // Position and URI travel in the same bundle, and the service reads both from one intent.
        bundle.putInt("DATA_QUEUE_POS", pos);
        bundle.putParcelable("DATA_MANIFEST_URI", manifestURI);
        callServiceWithArgs(context, action, bundle);
    }


    public void stopDownloadService(Context context) {
        Intent intent = new Intent(context, DownloadService.class);
        // Unlike the start paths, stopping is not gated by the tamper check.
        context.stopService(intent);
    }
}
