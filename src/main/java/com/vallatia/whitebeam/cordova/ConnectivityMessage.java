package com.vallatia.whitebeam.cordova;

/**
 * Texts of the cellular warning dialog: the message and the labels of its two buttons.
 */
public class ConnectivityMessage {

	private String message;
	private String ok;
	private String cancel;

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getOk() {
		return ok;
	}

	public void setOk(String ok) {
		this.ok = ok;
	}

	public String getCancel() {
		return cancel;
	}

	public void setCancel(String cancel) {
		this.cancel = cancel;
	}
}
