package com.vallatia.banyan.devices.sdk.android.dm.notification;

import com.squareup.otto.Bus;

/**
 * Event bus used to dispatch events.

 */
public final class EventHandler extends Bus {
	
	// Singleton 
	/** The event dispatcher instance */
	private static final EventHandler INSTANCE = new EventHandler();
	
	/**
	 * Private, so every poster and subscriber shares the single bus from getInstance().
	 */
	private EventHandler() {
	  
	}

	public static EventHandler getInstance() {
		return INSTANCE;
	}
}
