package com.vallatia.banyan.devices.sdk.android.dm.dao;

import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * Status row of one bundle, keyed by its manifest identifier. It also travels in status and
 * completion broadcasts, with the bundle's items attached (those are not stored in this table).
 */
public class BundleData implements Serializable {

	private static final long serialVersionUID = 1L;

	@DatabaseField(id = true)
	private String bundleId;

	/**
	 * ACTIVE, PAUSED, PENDING, PENDING_NETWORK, COMPLETED or FAILED. BundleStatusDao queries this
	 * column by name.
	 */
	@DatabaseField
	private String status;

	@DatabaseField
	private Date timestamp;

	/**
	 * The manifest as JSON.
	 */
	@DatabaseField
	private String manifest;

	/**
	 * Bundle folder, kept only once the bundle is COMPLETED.
	 */
	@DatabaseField
	private String storagePath;

	@DatabaseField
	private float downloadProgress;

	@DatabaseField
	private long totalSize;

	private double timeRemainingEstimate;

	private List<Item> items;

	public String getBundleId() {
		return bundleId;
	}

	public void setBundleId(String bundleId) {
		this.bundleId = bundleId;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setTimestamp(Date timestamp) {
		this.timestamp = timestamp;
	}

	public String getManifest() {
		return manifest;
	}

	public void setManifest(String manifest) {
		this.manifest = manifest;
	}

	public void setStoragePath(String storagePath) {
		this.storagePath = storagePath;
	}

	public void setDownloadProgress(float downloadProgress) {
		this.downloadProgress = downloadProgress;
	}

	public void setTotalSize(long totalSize) {
		this.totalSize = totalSize;
	}

	public void setTimeRemainingEstimate(double timeRemainingEstimate) {
		this.timeRemainingEstimate = timeRemainingEstimate;
	}

	public List<Item> getItems() {
		return items;
	}

	public void setItems(List<Item> items) {
		this.items = items;
	}

	/**
	 * One row per bundle, so two entries are the same bundle when their identifiers match.
	 */
	@Override
	public boolean equals(Object obj) {
		return (obj instanceof BundleData) && bundleId != null && bundleId.equals(((BundleData) obj).getBundleId());
	}

	@Override
	public int hashCode() {
		return bundleId == null ? 0 : bundleId.hashCode();
	}

	@Override
	public String toString() {
		return "BundleData [bundleId=" + bundleId + ", status=" + status + ", timestamp=" + timestamp
				+ ", storagePath=" + storagePath + ", downloadProgress=" + downloadProgress
				+ ", totalSize=" + totalSize + "]";
	}
}
