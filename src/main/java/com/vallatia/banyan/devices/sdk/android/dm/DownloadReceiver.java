/*
 * Turns result broadcasts into events posted on EventHandler. onReceive picks a branch by action.
 * Downloads completed, bundle checks and every action not listed read a serialized DownloadResult
 * under "RESULT". Progress reads a DownloadProgress under "PROGRESS", and a licence copy is posted
 * without conversion. Two processResponse overloads copy the payload's fields into a new
 * DownloadProcessEvent.
 */
package com.vallatia.banyan.devices.sdk.android.dm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.vallatia.banyan.devices.sdk.android.dm.notification.DownloadProcessEvent;
import com.vallatia.banyan.devices.sdk.android.dm.notification.EventHandler;
import com.vallatia.banyan.devices.sdk.android.dm.notification.PIKSLicenceAcquisitionEvent;
import com.vallatia.banyan.devices.sdk.android.dm.service.event.DownloadProgress;
import com.vallatia.banyan.devices.sdk.android.dm.service.event.DownloadResult;

/**
 * Class to handle download service results and post them as events
 */
public class DownloadReceiver extends BroadcastReceiver {

    private static final String TAG = DownloadReceiver.class.getName();

    /**
     * Fetched once per receiver, so every branch posts to the same handler.
     */
    private EventHandler eventHandler = EventHandler.getInstance();

    @Override
    public void onReceive(final Context context, final Intent intent) {
        String action = intent.getAction();
        // ACTION_WIFI_PREFERENCE shares this branch.
        if (action.equals("com.vallatia.banyan.devices.sdk.android.dm.DOWNLOAD_COMPLETE") || action.equals("com.vallatia.banyan.devices.sdk.android.dm.ACTION_WIFI_PREFERENCE")) {
            Log.d(TAG, action);
            DownloadResult downloadResult = (DownloadResult) intent.getSerializableExtra("RESULT");
            DownloadProcessEvent event = processResponse(downloadResult);
            eventHandler.post(event);
        } else if (action.equals("com.vallatia.banyan.devices.sdk.android.dm.ACTION_BUNDLE_CHECK")) {
            Log.d(TAG, "com.vallatia.banyan.devices.sdk.android.dm.ACTION_BUNDLE_CHECK");
            DownloadResult downloadResult = (DownloadResult) intent.getSerializableExtra("RESULT");
            DownloadProcessEvent event = processResponse(downloadResult);
            eventHandler.post(event);
        } else if (action.equals("com.vallatia.banyan.devices.sdk.android.dm.ACTION_DOWNLOAD_PROGRESS")) {
            DownloadProgress downloadProgress = (DownloadProgress) intent.getSerializableExtra("PROGRESS");
            DownloadProcessEvent event = processResponse(downloadProgress);
            eventHandler.post(event);
        } else if (action.equals("com.vallatia.banyan.devices.sdk.android.dm.LICENSE_COPY")) {
            // Posted as received, with no DownloadProcessEvent wrapper, so listeners see a
            // different event type for licences.
            PIKSLicenceAcquisitionEvent event = (PIKSLicenceAcquisitionEvent) intent.getSerializableExtra("LICENSE_COPY");
            eventHandler.post(event);
        } else {
            // Covers the pause, status, delete and max-active-bundle actions that DownloadManager
            // registers, all expecting a DownloadResult under "RESULT".
            DownloadResult downloadResult = (DownloadResult) intent.getSerializableExtra("RESULT");
            DownloadProcessEvent event = processResponse(downloadResult);
            eventHandler.post(event);
        }
    }

    private DownloadProcessEvent processResponse(DownloadResult downloadResult) {
        DownloadProcessEvent event = new DownloadProcessEvent();
        // Each sender must include the expected extra; a missing one makes downloadResult null and
        // this line throws NullPointerException.
        event.setManifestIdentifier(downloadResult.getManifestIdentifier());
        // Mapped by name: the string form of the service's result must equal a
        // DownloadProcessEvent.Result constant, or valueOf throws IllegalArgumentException.
        DownloadProcessEvent.Result result = DownloadProcessEvent.Result.valueOf(downloadResult.getResult().toString());
        event.setResult(result);
        event.setDesc(downloadResult.getDesc());
        event.setStatus(downloadResult.getStatus());
        event.setErrorCode(downloadResult.getErrorCode());
        return event;
    }

    private DownloadProcessEvent processResponse(DownloadProgress downloadProgress) {
        DownloadProcessEvent event = new DownloadProcessEvent();
        event.setManifestIdentifier(downloadProgress.getManifestId());
        event.setDownloadedBytes(downloadProgress.getDownloadedBytes());
        event.setTotalBytes(downloadProgress.getTotalBytes());
        event.setStimatedTime(downloadProgress.getStimatedTimeMillis());
        // Progress is always reported as OK with a fixed description, and status and error code
        // are left unset.
        event.setResult(DownloadProcessEvent.Result.OK);
        event.setDesc("Bundle in Progress");
        return event;
    }
}
