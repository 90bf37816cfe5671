/*
 * Builds download-manager result intents through BroadcastMessageUtil and sends them as broadcasts
 * from the given context. Both senders follow the same steps: generate the intent, optionally
 * stamp a manifest identifier into its RESULT extra, log the action, then broadcast. The error
 * variant also carries an error code.
 */
package com.vallatia.banyan.devices.sdk.android.dm.service;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.vallatia.banyan.devices.sdk.android.dm.dao.BundleData;
import com.vallatia.banyan.devices.sdk.android.dm.manifest.ManifestRequest;
import com.vallatia.banyan.devices.sdk.android.dm.service.event.DownloadResult;
import com.vallatia.banyan.devices.sdk.android.dm.util.BroadcastMessageUtil;

import java.util.List;

/**
 * Utillity class for sending broadcast
 * 
 *
 */
public final class MessagingUtil {

    private static final String TAG = MessagingUtil.class.getName();

    /**
     * Private so that the class is used only through its static methods.
     */
    private MessagingUtil() {

    }

    public static void sendBroadcastDM(Context context, String intentAction, ManifestRequest manifest, String manifestIdentifier, DownloadResult.Result result, String resultDesc,
            List<BundleData> status) {
        // manifestIdentifier is not passed to the generator; passIdentifier applies it afterwards.
        Intent intentResult = BroadcastMessageUtil.generateMessage(intentAction, manifest, result, resultDesc, status);
        passIdentifier(intentResult, manifestIdentifier);
        Log.d(TAG, "sendBroadcastDM. intentAction:" + intentAction);
        context.sendBroadcast(intentResult);
    }

    public static void sendBroadcastDMWithError(Context context, String intentAction, ManifestRequest manifest, String manifestIdentifier, DownloadResult.Result result, String resultDesc, int errorCode) {
        Intent intent = BroadcastMessageUtil.generateMessageWithError(intentAction, manifest, result, resultDesc, errorCode);
        passIdentifier(intent, manifestIdentifier);
        Log.d(TAG, "sendBroadcastDM. intentAction:" + intentAction);
        context.sendBroadcast(intent);
    }

    /**
     * A given identifier wins over the manifest's own one.
     */
    private static void passIdentifier(Intent intent, String manifestIdentifier) {
        // A null identifier leaves the generated intent untouched. Otherwise the RESULT extra is
        // read as a DownloadResult, updated and written back under the same key, so that extra
        // must already hold a DownloadResult.
        if (manifestIdentifier != null) {
            DownloadResult downloadResult = (DownloadResult) intent.getSerializableExtra("RESULT");
            downloadResult.setManifestIdentifier(manifestIdentifier);
            intent.putExtra("RESULT", downloadResult);
        }
    }

}
