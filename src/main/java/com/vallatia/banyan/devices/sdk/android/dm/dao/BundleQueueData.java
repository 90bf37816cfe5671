package com.vallatia.banyan.devices.sdk.android.dm.dao;

import com.j256.ormlite.field.DatabaseField;

/**
 * Row of the download queue: a bundle waiting to run, the action to run it with and its place in
 * the queue.
 */
public class BundleQueueData {

	@DatabaseField(id = true)
	private String bundleId;

	@DatabaseField
	private String action;

	/**
	 * The manifest as JSON.
	 */
	@DatabaseField
	private String manifest;

	/**
	 * PENDING or PENDING_NETWORK.
	 */
	@DatabaseField
	private String status;

	@DatabaseField
	private int order;

	public String getBundleId() {
		return bundleId;
	}

	public void setBundleId(String bundleId) {
		this.bundleId = bundleId;
	}

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public String getManifest() {
		return manifest;
	}

	public void setManifest(String manifest) {
		this.manifest = manifest;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public int getOrder() {
		return order;
	}

	public void setOrder(int order) {
		this.order = order;
	}

	/**
	 * Equal when bundle, action, manifest and status all match; the place in the queue is ignored.
	 */
	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof BundleQueueData)) {
			return false;
		}
		BundleQueueData other = (BundleQueueData) obj;
		return equal(bundleId, other.bundleId) && equal(action, other.action)
				&& equal(manifest, other.manifest) && equal(status, other.status);
	}

	@Override
	public int hashCode() {
		return bundleId == null ? 0 : bundleId.hashCode();
	}

	private static boolean equal(String a, String b) {
		return a == null ? b == null : a.equals(b);
	}
}
