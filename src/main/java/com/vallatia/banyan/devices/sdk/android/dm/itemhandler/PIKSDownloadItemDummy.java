/*
 * Provides a handler that meets the download handler contract without doing any work: it downloads
 * nothing, reports no progress and holds no locks.
 */
package com.vallatia.banyan.devices.sdk.android.dm.itemhandler;

import android.content.Context;

import com.vallatia.banyan.devices.sdk.android.dm.DownloadItemResult;
import com.vallatia.banyan.devices.sdk.android.dm.manifest.ManifestRequest;
import com.vallatia.banyan.devices.sdk.android.dm.service.event.DownloadProgress;

/**
 *
 * Item handler that does nothing
 * 
 */
public class PIKSDownloadItemDummy extends PIKSDownloadItemI {

	private static final long serialVersionUID = 1L;

	@Override
	public void onCreate(PIKSDownloadItemData downloadItemData) {
	}

	@Override
	protected DownloadItemResult doInBackground(String... params) {
		// Returns at once with nothing published, so neither success nor error reaches a callback
		// from here.
		return null ;
	}

	@Override
	protected void onProgressUpdate(DownloadItemResult... result) {
	}

	@Override
	public DownloadProgress getDownloadProgress() {
		// Callers get null rather than a progress object.
		return null;
	}

	@Override
	public void cancelHandler() {
	}

	@Override
	public void deleteLicense(Context context, ManifestRequest manifest) {
	}

}
