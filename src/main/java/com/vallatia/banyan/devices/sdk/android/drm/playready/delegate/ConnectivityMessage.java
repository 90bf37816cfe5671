package com.vallatia.banyan.devices.sdk.android.drm.playready.delegate;

import java.io.Serializable;

/**
 * Texts of the cellular warning dialog: the message and the labels of its two buttons. Passed to
 * the player in its launching Intent.
 */
public class ConnectivityMessage implements Serializable {

	private static final long serialVersionUID = 1L;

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
