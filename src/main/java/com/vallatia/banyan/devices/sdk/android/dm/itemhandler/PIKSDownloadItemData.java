/*
 * Carries one item download's inputs and running state between the caller and the download
 * handler. The handler keeps the object from onCreate, reads the item's URL, size and target path,
 * and reports progress with the request's identifier and bundle size. It notifies the item
 * callback when the download ends. The byte count is the one field the download itself writes
 * back, chunk by chunk.
 */
package com.vallatia.banyan.devices.sdk.android.dm.itemhandler;

import android.content.Context;

import com.vallatia.banyan.devices.sdk.android.dm.AcquireLicenseItemCallback;
import com.vallatia.banyan.devices.sdk.android.dm.DownloadItemCallback;
import com.vallatia.banyan.devices.sdk.android.dm.delegate.PIKSDownloadHttpDelegate;
import com.vallatia.banyan.devices.sdk.android.dm.manifest.ManifestItem;
import com.vallatia.banyan.devices.sdk.android.dm.manifest.ManifestRequest;

public class PIKSDownloadItemData {

	private Context context;
	private String bundlePath;
	/**
	 * Target file: a file whose length equals the item's size is taken as done, while a shorter
	 * one is resumed with a Range request from its length.
	 */
	private String itemPath;
	private ManifestRequest manifestRequest;
	private ManifestItem manifestItem;
	private PIKSDownloadItemI.Command command;
	/**
	 * Starts at 0 unless set; each read chunk adds its length, a resume adds its start offset, and
	 * a failed attempt restores its starting value before the retry.
	 */
	private long currentDownloadedBytes;
	private DownloadItemCallback downloadItemCallback;
	/**
	 * May be null: the connection then goes out unchanged, and a 401 ends as an unauthorized error
	 * without a credentialed retry.
	 */
	private PIKSDownloadHttpDelegate downloadHttpDelegate;
	private AcquireLicenseItemCallback acquireLicenseItemCallback;




	/*****
	 * 
	 * Getters and Setters
	 * 
	 * 
	 * 
	 */
	public Context getContext() {
		return this.context;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public long getCurrentDownloadedBytes() {
		return this.currentDownloadedBytes;
	}

	public void setCurrentDownloadedBytes(long currentDownloadedBytes) {
		this.currentDownloadedBytes = currentDownloadedBytes;
	}

	public ManifestRequest getManifestRequest() {
		return this.manifestRequest;
	}

	public void setManifestRequest(ManifestRequest manifestRequest) {
		this.manifestRequest = manifestRequest;
	}

	public ManifestItem getManifestItem() {
		return this.manifestItem;
	}

	public void setManifestItem(ManifestItem manifestItem) {
		this.manifestItem = manifestItem;
	}

	public PIKSDownloadItemI.Command getCommand() {
		return this.command;
	}

	public void setCommand(PIKSDownloadItemI.Command command) {
		this.command = command;
	}

	public String getBundlePath() {
		return this.bundlePath;
	}

	public void setBundlePath(String bundlePath) {
		this.bundlePath = bundlePath;
	}

	public DownloadItemCallback getDownloadItemCallback() {
		return this.downloadItemCallback;
	}

	public void setDownloadItemCallback(DownloadItemCallback downloadItemCallback) {
		this.downloadItemCallback = downloadItemCallback;
	}


	public PIKSDownloadHttpDelegate getDownloadHttpDelegate() {
		return this.downloadHttpDelegate;
	}

	public void setDownloadHttpDelegate(PIKSDownloadHttpDelegate downloadHttpDelegate) {
		this.downloadHttpDelegate = downloadHttpDelegate;
	}


	public String getItemPath() {
		return this.itemPath;
	}


	public void setItemPath(String itemPath) {
		this.itemPath = itemPath;
	}


	public AcquireLicenseItemCallback getAcquireLicenseItemCallback() {
		return this.acquireLicenseItemCallback;
	}


	public void setAcquireLicenseItemCallback(AcquireLicenseItemCallback acquireLicenseItemCallback) {
		this.acquireLicenseItemCallback = acquireLicenseItemCallback;
	}



	
}
