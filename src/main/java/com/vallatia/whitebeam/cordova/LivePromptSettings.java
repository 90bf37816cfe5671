/*
 * Holds a timeout_interval, a message and button_text for a live prompt. It is Serializable so it
 * can be stored or passed as serialized data.
 */
package com.vallatia.whitebeam.cordova;

import java.io.Serializable;

public class LivePromptSettings implements Serializable{
	
	/**
	 * A fixed serialVersionUID keeps previously serialized instances readable as long as the
	 * fields stay compatible.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * These fields are package-private and default to 0 and null until they are set.
	 */
	int timeout_interval;
	String message;
	String button_text;
	public void setTimeout_interval(int timeout_interval) {
		this.timeout_interval = timeout_interval;
	}
	public void setMessage(String message) {
		this.message = message;
	}
	public void setButton_text(String button_text) {
		this.button_text = button_text;
	}
	public int getTimeout_interval() {
		return timeout_interval;
	}
	public String getMessage() {
		return message;
	}
	public String getButton_text() {
		return button_text;
	}
	

	
}
