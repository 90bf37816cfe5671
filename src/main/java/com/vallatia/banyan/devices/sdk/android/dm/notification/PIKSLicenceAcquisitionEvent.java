package com.vallatia.banyan.devices.sdk.android.dm.notification;

import com.vallatia.banyan.devices.sdk.android.dm.manifest.ManifestItem;

import java.io.Serializable;

/**
 * Outcome of a licence acquisition for one item, broadcast as LICENSE_COPY and posted on the
 * EventHandler. On success it carries the licence the server returned.
 */
public class PIKSLicenceAcquisitionEvent implements Serializable {

	private static final long serialVersionUID = 1L;

	public enum Result {
		OK, ERROR;
	}

	private ManifestItem itemManifest;
	private Result result;
	private int errorCode;
	private String desc;
	private byte[] licenseCopy;

	public ManifestItem getItemManifest() {
		return itemManifest;
	}

	public void setItemManifest(ManifestItem itemManifest) {
		this.itemManifest = itemManifest;
	}

	public Result getResult() {
		return result;
	}

	public void setResult(Result result) {
		this.result = result;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public byte[] getLicenseCopy() {
		return licenseCopy;
	}

	public void setLicenseCopy(byte[] licenseCopy) {
		this.licenseCopy = licenseCopy;
	}
}
