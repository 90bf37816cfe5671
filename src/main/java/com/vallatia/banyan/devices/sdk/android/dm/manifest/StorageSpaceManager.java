/*
 * Decides whether external storage can hold a new download on top of bundles already queued or in
 * progress. checkIfStorageSpaceAvailable gets the bundle status list from StatusManager, parses
 * each bundle's stored manifest JSON with Gson to add up item sizes by status, adds the requested
 * size, and compares the total with free bytes on external storage.
 */
package com.vallatia.banyan.devices.sdk.android.dm.manifest;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import com.google.gson.Gson;
import com.vallatia.banyan.devices.sdk.android.dm.dao.BundleData;
import com.vallatia.banyan.devices.sdk.android.dm.service.StatusManager;
import com.vallatia.banyan.devices.sdk.android.dm.service.StoreManager;
import com.vallatia.banyan.devices.sdk.android.dm.service.util.BundleStatusDao;
import com.vallatia.banyan.devices.sdk.android.dm.service.util.QueueHandler;

import java.util.List;

public class StorageSpaceManager {
	public long externalStorageSize() {
		  StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
		  // Free bytes are available blocks times block size. The cast to long comes before the
		  // multiply so large volumes do not overflow int, e.g. 3,000,000 blocks of 4096 bytes is
		  // 12,288,000,000.
		  return (long)stat.getAvailableBlocks() * stat.getBlockSize();
		}
	
	public boolean checkIfStorageSpaceAvailable(Context context, long manifestSize){
		long pausedFiles=0L;
		long downloadingFiles=0L;
		long pendingFiles=0L;
		BundleStatusDao bundleStatusDao=new BundleStatusDao(context);
		StoreManager storeManager = new StoreManager(context);
		QueueHandler queueHandler=new QueueHandler(context);
		StatusManager statusManager = new StatusManager();
		List<BundleData> statusList = statusManager.getStatusList(bundleStatusDao, queueHandler.getQueue(), storeManager, null);
		// Bundles with a status other than PAUSED, ACTIVE, PENDING or PENDING_NETWORK add nothing.
		for (BundleData bundleData : statusList){
			if (bundleData.getStatus().equals("PAUSED"))
				pausedFiles+=getTotalSize(bundleData.getManifest());
			else if (bundleData.getStatus().equals("ACTIVE"))
				downloadingFiles+=getTotalSize(bundleData.getManifest());
			else if (bundleData.getStatus().equals("PENDING") || bundleData.getStatus().equals("PENDING_NETWORK"))
				pendingFiles+=getTotalSize(bundleData.getManifest());			
		}
		Log.d("","checkIfStorageSpaceAvailable. pausedFiles:"+pausedFiles);
		Log.d("","checkIfStorageSpaceAvailable. downloadingFiles:"+downloadingFiles);
		Log.d("","checkIfStorageSpaceAvailable. pendingFiles:"+pendingFiles);
		// Example: 300 requested plus 1000 paused, 500 active and 200 pending gives 2000; the
		// check passes only if free space is strictly greater, so exactly 2000 free bytes fails.
		long spaceRequired = (manifestSize+pausedFiles+downloadingFiles+pendingFiles);
		Log.d("","checkIfStorageSpaceAvailable. spaceRequired:"+spaceRequired);
		return spaceRequired<externalStorageSize();
	}
	
	/**
	 * A null manifest string, or JSON that parses to null, counts as 0 bytes.
	 */
	private long getTotalSize(String manifest){
		long result = 0L;
		if(manifest!=null){
			Gson gson = new Gson();
			ManifestRequest manifestRequest = gson.fromJson(manifest, ManifestRequest.class);
			if(manifestRequest!=null){
				result = manifestRequest.getBundleSize();
			} 
		} 
		Log.d("","checkIfStorageSpaceAvailable. getTotalSize:"+result);
		return result;
	}
}
