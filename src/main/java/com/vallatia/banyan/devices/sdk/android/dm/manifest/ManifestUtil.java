/*
 * Checks a ManifestRequest before it is downloaded and throws PIKSException when any rule fails. A
 * null manifest or null item list is thrown at once; the other checks each overwrite one shared
 * error code and message, so only the last failing check is reported. The storage check runs only
 * when asked and goes through a replaceable StorageSpaceManager.
 */
package com.vallatia.banyan.devices.sdk.android.dm.manifest;

import android.content.Context;

import com.vallatia.banyan.devices.sdk.android.dm.exception.PIKSException;
import com.vallatia.banyan.devices.sdk.android.dm.service.StoreManager;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * The Class ManifestUtil.
 */
public final class ManifestUtil {
	
	/**
	 * Shared by every validate call; setStorageManager swaps it for all later calls.
	 */
	private static StorageSpaceManager storageManager = new StorageSpaceManager();
	
	public static void setStorageManager(StorageSpaceManager storageManager) {
		ManifestUtil.storageManager = storageManager;
	}
	
	/**
	 * Instantiates a new manifest util.
	 */
	private ManifestUtil() {
	}

	/**
	 * Validates the manifest.
	 * 
	 * @param context
	 *            the context
	 * @param manifest
	 *            the manifest
	 * @param checkStorageSpaceAvailable
	 *            param that indicates if a check to space available is required            
	 * @return true, if successful
	 * @throws PIKSException
	 *             the PIKS exception
	 */
	public static boolean validate(Context context, ManifestRequest manifest, boolean checkStorageSpaceAvailable) throws PIKSException {
		// Checks run in this order: URL parse, empty list, null URL, storage space. A later
		// failure replaces an earlier one's code and message.
		boolean validate = true;
		int error = PIKSException.INVALID_MANIFEST;
		// General rules
		String errorMsg = PIKSException.INVALID_MANIFEST_NULL_MESSAGE;
		if (manifest == null) {
			throw new PIKSException(errorMsg, error, manifest, null);
		}

		if (manifest.getItems() == null) {
			throw new PIKSException(PIKSException.INVALID_MANIFEST_INVALID_ITEMS_MESSAGE_NULL, PIKSException.INVALID_MANIFEST_INVALID_ITEMS, manifest, null);
		}
		
		// The loop does not stop on a bad URL, so with several malformed URLs the last one's
		// message is kept.
		for (ManifestItem manifestItem: manifest.getItems()) {
			try {
				new URL(manifestItem.getUrl());
			} catch (MalformedURLException e) {
				e.printStackTrace();
				validate = false;
				error = PIKSException.INVALID_MANIFEST_INVALID_ITEMURL;
				errorMsg = e.getMessage();
			}
		}
		
		// An empty list makes both item loops run zero times, so only this check flags it.
		if (manifest.getItems().isEmpty()) {
			validate = false;
			error = PIKSException.INVALID_MANIFEST_INVALID_ITEMS;
			errorMsg = PIKSException.INVALID_MANIFEST_INVALID_ITEMS_MESSAGE_EMPTY;
		}

		// Stops at the first null URL; this result overrides any parse error set above.
		for (ManifestItem item : manifest.getItems()) {
			if (item.getUrl() == null) {
				validate = false;
				error = PIKSException.INVALID_MANIFEST_INVALID_ITEMURL;
				errorMsg = PIKSException.INVALID_MANIFEST_INVALID_ITEMURL_MESSAGE_EMPTY;
				break;
			}
		}
		
		if (checkStorageSpaceAvailable){
			StoreManager storeManager = new StoreManager(context);
			// Only the bytes not yet stored count, e.g. a 500-byte bundle with 200 bytes already
			// stored needs 300.
			long spaceNeeded = manifest.getBundleSize() - storeManager.getBundleCurrentSize(manifest);
			if (!storageManager.checkIfStorageSpaceAvailable(context, spaceNeeded)){
				validate = false;
				error = PIKSException.INVALID_BUNDLE_SIZE;
				errorMsg = PIKSException.INVALID_BUNDLE_SIZE_MESSAGE;
			}
		}
		if (!validate) {
			throw new PIKSException(errorMsg, error, manifest, null);
		}		
		return validate;
	}	
}
