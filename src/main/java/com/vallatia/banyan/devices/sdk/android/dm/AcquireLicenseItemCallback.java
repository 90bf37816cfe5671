package com.vallatia.banyan.devices.sdk.android.dm;

import com.vallatia.banyan.devices.sdk.android.dm.exception.PIKSException;

/**
 * Outcome of an item handler's licence acquisition.
 */
public interface AcquireLicenseItemCallback {

	void onSucess(Object result);

	void onError(PIKSException error);
}
