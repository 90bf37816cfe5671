package com.vallatia.banyan.devices.sdk.android.dm;

import com.vallatia.banyan.devices.sdk.android.dm.exception.PIKSException;

/**
 * Outcome of one asynchronous step (a manifest fetch or an item download), called on the main
 * thread.
 */
public interface DownloadItemCallback {

	void onSucess(Object result);

	void onError(PIKSException error);
}
