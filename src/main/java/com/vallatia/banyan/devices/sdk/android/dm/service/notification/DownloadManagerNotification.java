/*
 * Holds what the service's notification shows: an icon resource id, a title, a ticker and a
 * content text. It also holds the activity class that the notification opens. Being Serializable
 * lets it be put into each service intent.
 */
package com.vallatia.banyan.devices.sdk.android.dm.service.notification;

import java.io.Serializable;

/**
 * What the foreground notification of DownloadService shows, and the activity it opens. It travels
 * with every service intent.
 */
public class DownloadManagerNotification implements Serializable {

	private static final long serialVersionUID = 1L;

	private int iconId;
	private String title;
	private String ticker;
	private String contentText;
	/**
	 * When this is null, the notification targets DummyActivity, which closes at once.
	 */
	private Class<?> intentClass;

	public int getIconId() {
		return iconId;
	}

	public void setIconId(int iconId) {
		this.iconId = iconId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTicker() {
		return ticker;
	}

	public void setTicker(String ticker) {
		this.ticker = ticker;
	}

	public String getContentText() {
		return contentText;
	}

	public void setContentText(String contentText) {
		this.contentText = contentText;
	}

	public Class<?> getIntentClass() {
		return intentClass;
	}

	public void setIntentClass(Class<?> intentClass) {
		this.intentClass = intentClass;
	}
}
