/*
 * Carries the outcome of a download operation for one manifest: OK or ERROR, a description and an
 * error code, and the status rows of bundles as BundleData. Being Serializable lets it travel in
 * an intent extra.
 */
package com.vallatia.banyan.devices.sdk.android.dm.service.event;

import com.vallatia.banyan.devices.sdk.android.dm.dao.BundleData;

import java.io.Serializable;
import java.util.List;

/**
 * Outcome that DownloadService broadcasts under the "RESULT" extra. DownloadReceiver maps the
 * result by name onto DownloadProcessEvent.Result, so both enums hold the same names.
 */
public class DownloadResult implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Adding or renaming a constant must be matched in DownloadProcessEvent.Result.
	 */
	public enum Result {
		OK, ERROR;
	}

	private String manifestIdentifier;
	private Result result;
	private String desc;
	private List<BundleData> status;
	/**
	 * Stays 0, the int default, unless a caller sets it.
	 */
	private int errorCode;

	public String getManifestIdentifier() {
		return manifestIdentifier;
	}

	public void setManifestIdentifier(String manifestIdentifier) {
		this.manifestIdentifier = manifestIdentifier;
	}

	public Result getResult() {
		return result;
	}

	public void setResult(Result result) {
		this.result = result;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public List<BundleData> getStatus() {
		return status;
	}

	public void setStatus(List<BundleData> status) {
		this.status = status;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}
}
