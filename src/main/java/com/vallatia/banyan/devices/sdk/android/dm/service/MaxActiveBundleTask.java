/*
 * Applies a new limit on how many bundles download at once. Raising it starts one extra download
 * per added slot, and lowering it sends the surplus running tasks back to the queue. Either way a
 * max-active-bundle broadcast then reports OK, or reports the error when a PIKSException is
 * thrown.
 */
package com.vallatia.banyan.devices.sdk.android.dm.service;

import android.util.Log;

import com.vallatia.banyan.devices.sdk.android.dm.exception.PIKSException;
import com.vallatia.banyan.devices.sdk.android.dm.service.event.DownloadResult;
import com.vallatia.banyan.devices.sdk.android.dm.service.util.ParallelTaskHandler;
import com.vallatia.banyan.devices.sdk.android.dm.service.util.QueueHandler;
import com.vallatia.banyan.devices.sdk.android.dm.util.NetworkUtil;

public class MaxActiveBundleTask {

	private static final String TAG = MaxActiveBundleTask.class.getName();

	public void doSetMaxActiveBundleCount(int newMaxActiveBundle, DownloadService downloadService) {
		Log.d(TAG, "doSetMaxActiveBundleCount. newMaxActiveBundle:" + newMaxActiveBundle);
		ParallelTaskHandler parallelTaskHandler = downloadService.getParallelTaskHandler();
		QueueHandler queue = downloadService.getQueue();
		int oldMaxActiveBundle = downloadService.getMaxActiveBundle();
		// The new limit is stored before any bundle is started or moved.
		downloadService.setMaxActiveBundle(newMaxActiveBundle);
		Log.d(TAG, "doSetMaxActiveBundleCount. oldMaxActiveBundle:" + oldMaxActiveBundle);
		try {
			if (oldMaxActiveBundle < newMaxActiveBundle) {
				for (int i = oldMaxActiveBundle; i < newMaxActiveBundle; i++) {
					//download new
					downloadService.downloadNextBundle();
				}
			} else if (oldMaxActiveBundle > newMaxActiveBundle) {
				// For example, three running tasks and a new limit of one give two to move; the
				// size check keeps the move from running when there is no surplus.
				int bundlesToMove = parallelTaskHandler.size() - newMaxActiveBundle;
				if (parallelTaskHandler.size() > newMaxActiveBundle) {
					// Moved tasks are marked PENDING_NETWORK when no connection is available, and
					// PENDING otherwise.
					if (!NetworkUtil.isConnectionAvailable(downloadService)) {
						queue.moveCurrentTaskToQueue(bundlesToMove, "PENDING_NETWORK");
					} else {
						queue.moveCurrentTaskToQueue(bundlesToMove, "PENDING");
					}
				}
			}
			MessagingUtil.sendBroadcastDM(downloadService, "com.vallatia.banyan.devices.sdk.android.dm.ACTION_MAX_ACTIVE_BUNDLE", null, null, DownloadResult.Result.OK, "Max active bundle preference changed", null);
		} catch (PIKSException e) {
			MessagingUtil.sendBroadcastDMWithError(downloadService, "com.vallatia.banyan.devices.sdk.android.dm.ACTION_MAX_ACTIVE_BUNDLE", null, null, DownloadResult.Result.ERROR, e.getMessage(), e.getErrorCode());
		}
	}


}
