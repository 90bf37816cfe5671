/*
 * Singleton that reports whether video output is going to HDMI or DLNA, answering
 * isExternalConnection from both. It keeps the Activity from the first getInstance call. stop
 * closes both managers; start closes them and fetches new ones for that activity.
 */
package com.vallatia.banyan.devices.sdk.android.dm.outputblocker;

import android.app.Activity;

import com.vallatia.banyan.devices.sdk.android.dm.outputblocker.dlna.DlnaManager;
import com.vallatia.banyan.devices.sdk.android.dm.outputblocker.hdmi.HdmiManager;

public final class DMOutputListener {
	/**
	 * Created on the first getInstance call; later calls ignore the activity they pass.
	 */
	private static DMOutputListener instance = null;
	/**
	 * Static, so it is shared through the class and replaced by start.
	 */
	private static DlnaManager dlnaManager;
	private HdmiManager hdmiManager;
	private Activity activity;
	
	private DMOutputListener(final Activity activity) {	
		this.activity = activity;
		dlnaManager = DlnaManager.getInstance(activity);
		hdmiManager = HdmiManager.getInstance(activity);
	}
	
	public static DMOutputListener getInstance(final Activity activity) {
		if (instance==null ){
			instance = new DMOutputListener(activity);
			// The constructor has already fetched this manager; it is fetched once more here.
			dlnaManager = DlnaManager.getInstance(activity);
		}
		return instance;
	}	
	
	public void stop() {
		hdmiManager.close();
		dlnaManager.close();
	}

	
	public void start() {
		// Existing managers are closed, then fetched again for the stored activity, which starts
		// the HDMI observer again.
		dlnaManager.close();
		hdmiManager.close();
		dlnaManager = DlnaManager.getInstance(activity);
		hdmiManager = HdmiManager.getInstance(activity);
	}
	
	
	public boolean isHDMIConnected() {		
		return hdmiManager.isHdmiConnected();
	}
	
	public boolean isDLNAConnected() {
		return dlnaManager.isDLNAConnected();
	}
	
	public boolean isExternalConnection() {
		// True when either output is connected.
		return isHDMIConnected() || isDLNAConnected();		
	}	
}
