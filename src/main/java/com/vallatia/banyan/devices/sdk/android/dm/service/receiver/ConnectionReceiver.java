/*
 * Listens for broadcasts and tells the DownloadService to reconfigure only when network
 * availability changes between connected and disconnected. Repeated broadcasts that report the
 * state last seen are ignored.
 */
package com.vallatia.banyan.devices.sdk.android.dm.service.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.vallatia.banyan.devices.sdk.android.dm.exception.PIKSException;
import com.vallatia.banyan.devices.sdk.android.dm.service.DownloadService;
import com.vallatia.banyan.devices.sdk.android.dm.util.NetworkUtil;

public class ConnectionReceiver extends BroadcastReceiver {
	private static final String TAG = ConnectionReceiver.class.getName();
	private DownloadService downloadService;
	/**
	 * Starts false, so the first broadcast that finds a connection counts as a change and triggers
	 * doConnectionConfigurationChanged.
	 */
	private boolean connectionState = false;
	
	public ConnectionReceiver(DownloadService downloadService) {
		this.downloadService = downloadService;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d(TAG, "onReceive start");
		// A PIKSException from the check or the callback is printed and not rethrown.
		try {
			if (NetworkUtil.isConnectionAvailable(downloadService) != connectionState) {
				connectionState = NetworkUtil.isConnectionAvailable(downloadService);
				downloadService.doConnectionConfigurationChanged();
			}
		} catch (PIKSException e) {
			e.printStackTrace();
		}
	}
	
}
