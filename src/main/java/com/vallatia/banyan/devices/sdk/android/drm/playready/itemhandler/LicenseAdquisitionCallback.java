package com.vallatia.banyan.devices.sdk.android.drm.playready.itemhandler;

import com.vallatia.banyan.devices.sdk.android.dm.exception.PIKSException;

/**
 * Outcome of a PlayReady license acquisition started through PlayReadyHelper. Exactly one of the
 * two methods is called, on the thread that finished the acquisition.
 */
public interface LicenseAdquisitionCallback {

	/**
	 * The license server's response, never null nor empty.
	 */
	void onSucess(byte[] licenseCopy);

	void onError(PIKSException error);
}
