/*
 * A timer task that, when it fires, removes the given manifest's items from the item store through
 * a StoreManager created at construction.
 */
package com.vallatia.banyan.devices.sdk.android.dm.service;

import android.content.Context;

import java.util.TimerTask;

public class ExpireDateTask extends TimerTask {
	
	private StoreManager storageManager;
	private String manifestID;


	public ExpireDateTask(String manifestID, Context context) {
		this.manifestID = manifestID;
		this.storageManager = new StoreManager(context);
	}


	@Override
	public void run() {
		storageManager.removeAllBundleItem(manifestID);
	}

}
