package com.vallatia.banyan.devices.sdk.android.dm.itemhandler;

/**
 * Creates the handler for items of one type; registered with DownloadManager.addItemHandler.
 */
public interface PIKSFactoryItemHandlerI {

	/**
	 * A new handler for each call, since a handler is an AsyncTask that runs once.
	 */
	PIKSDownloadItemI createItemHandler();
}
