package com.vallatia.banyan.devices.sdk.android.dm.util;

import com.vallatia.banyan.devices.sdk.android.dm.DownloadItemResult;
import com.vallatia.banyan.devices.sdk.android.dm.exception.PIKSException;

/**
 * Answer of CheckResumeHttpRequest: whether the URL honours a byte-range request.
 */
public interface CheckResumeHttpRequestCallBack {

	void onSucess(DownloadItemResult result);

	void onError(PIKSException error);
}
