package com.vallatia.banyan.devices.sdk.android.dm.outputblocker.event;

/**
 * Posted on the EventHandler when an external output ("HDMI" or "DLNA") connects or disconnects.
 */
public class OutputEvent {

	private String type;
	private boolean connected;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public boolean isConnected() {
		return connected;
	}

	public void setConnected(boolean connected) {
		this.connected = connected;
	}
}
