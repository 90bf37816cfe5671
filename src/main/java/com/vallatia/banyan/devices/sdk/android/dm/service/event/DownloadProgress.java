/*
 * Holds one progress snapshot for a manifest download: the bytes received so far, the total bytes,
 * the manifest identifier and an estimated time in milliseconds. It is a serializable bean with no
 * logic between its setters and getters.
 */
package com.vallatia.banyan.devices.sdk.android.dm.service.event;

import java.io.Serializable;

public class DownloadProgress implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * Byte counts are floats, so downloadedBytes / totalBytes gives a fraction directly, but
	 * counts above 2^24 lose whole-byte precision.
	 */
	private float downloadedBytes;
	private float totalBytes;
	private String manifestId;
	private double stimatedTimeMillis;

	public double getStimatedTimeMillis() {
		return stimatedTimeMillis;
	}
	public void setStimatedTimeMillis(double stimatedTimeMillis) {
		this.stimatedTimeMillis = stimatedTimeMillis;
	}
	public String getManifestId() {
		return manifestId;
	}
	public void setManifestId(String manifestId) {
		this.manifestId = manifestId;
	}
	public float getDownloadedBytes() {
		return downloadedBytes;
	}
	public float getTotalBytes() {
		return totalBytes;
	}
	public void setDownloadedBytes(float downloadedBytes) {
		this.downloadedBytes = downloadedBytes;
	}
	public void setTotalBytes(float totalBytes) {
		this.totalBytes = totalBytes;
	}
}
