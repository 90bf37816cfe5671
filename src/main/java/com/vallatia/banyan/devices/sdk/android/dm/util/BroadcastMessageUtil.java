/*
 * Builds broadcast Intents for a given action, each carrying a DownloadResult under the "RESULT"
 * extra. Both public builders share getDownloadResultForIntent. The error variant passes no status
 * list and adds an error code, while the other passes the caller's status list.
 */
package com.vallatia.banyan.devices.sdk.android.dm.util;

import android.content.Intent;

import com.vallatia.banyan.devices.sdk.android.dm.dao.BundleData;
import com.vallatia.banyan.devices.sdk.android.dm.manifest.ManifestRequest;
import com.vallatia.banyan.devices.sdk.android.dm.service.event.DownloadResult;
import com.vallatia.banyan.devices.sdk.android.dm.service.event.DownloadResult.Result;

import java.util.List;

public final class BroadcastMessageUtil {

	private BroadcastMessageUtil() {
	};

	public static Intent generateMessageWithError(String intentAction,
			ManifestRequest manifest, Result result, String resultDesc,
			int errorCode) {

		Intent intentResult = new Intent(intentAction);
		DownloadResult downloadResult = getDownloadResultForIntent(manifest,
				result, resultDesc, null);

		downloadResult.setErrorCode(errorCode);
		intentResult.putExtra("RESULT", downloadResult);

		return intentResult;
	}

	public static Intent generateMessage(String intentAction,
			ManifestRequest manifest, Result result, String resultDesc,
			List<BundleData> status) {

		Intent intentResult = new Intent(intentAction);
		DownloadResult downloadResult = getDownloadResultForIntent(manifest,
				result, resultDesc, status);

		intentResult.putExtra("RESULT", downloadResult);

		return intentResult;
	}

	/**
	 * Builds the DownloadResult carried by a broadcast message.
	 * 
	 * @param manifest
	 * @param result
	 * @param resultDesc
	 * @param status
	 * @return DownloadResult
	 */
	private static DownloadResult getDownloadResultForIntent(
			ManifestRequest manifest, Result result, String resultDesc,
			List<BundleData> status) {

		DownloadResult downloadResult = new DownloadResult();
		downloadResult.setResult(result);
		downloadResult.setDesc(resultDesc);

		// A missing manifest or identifier is recorded as the literal text "null", so receivers
		// always get a non-null identifier string.
		if (manifest != null && manifest.getIdentifier() != null) {
			downloadResult.setManifestIdentifier(manifest.getIdentifier());
		} else {
			downloadResult.setManifestIdentifier("null");
		}
		// status may be null, and generateMessageWithError always passes null here.
		downloadResult.setStatus(status);

		return downloadResult;
	}
}
