package com.vallatia.banyan.devices.sdk.android.dm.itemhandler;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;

import com.vallatia.banyan.devices.sdk.android.dm.DownloadItemResult;
import com.vallatia.banyan.devices.sdk.android.dm.manifest.ManifestItem;
import com.vallatia.banyan.devices.sdk.android.dm.manifest.ManifestRequest;
import com.vallatia.banyan.devices.sdk.android.dm.service.event.DownloadProgress;

import java.io.Serializable;

/**
 * The Class PIKSDownloadItemI.
 */
public abstract class PIKSDownloadItemI extends AsyncTask<String, DownloadItemResult, DownloadItemResult> implements Serializable {

	/**
	 * Command passed to the handler
	 */
	public enum Command {
		DOWNLOAD, RESUME;
	};
	
	/** The Constant serialVersionUID. */
	private static final long serialVersionUID = 1L;

	/** The manifest request. */
	private ManifestRequest manifestRequest;

	/** The download item data. */
	private PIKSDownloadItemData downloadItemData;

	/**
	 * Launch the call.
	 * @param command
	 */
	public void executeHandler(String command) {
		// From Honeycomb on, plain execute() runs tasks one at a time on a shared serial queue, so
		// the thread pool executor is used to let several items run in parallel. As with any
		// AsyncTask, an instance can be executed only once.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, command);
		else
			execute(command);
	}

	public void sendProgress(Context context, DownloadProgress downloadProgress) {
		// Receivers must register for this exact action string and read the progress under the
		// "PROGRESS" extra.
		Intent intent = new Intent("com.vallatia.banyan.devices.sdk.android.dm.ACTION_DOWNLOAD_PROGRESS");
		intent.putExtra("PROGRESS", downloadProgress);
		context.sendBroadcast(intent);
	}

	/**
	 * Execute the acquire license on the concrete class
	 */
	public void acquireLicense() {
		// By default this reports success at once with a null result and acquires nothing. The
		// download item data must be set first; subclasses override this for real licensing.
		this.getDownloadItemData().getAcquireLicenseItemCallback().onSucess(null);
	}

	/**
	 * Delete the license from the concrete class
	 */
	public abstract void deleteLicense(Context context, ManifestRequest manifest);
	
	/**
	 * Cancel the handler on the concrete class
	 */
	public abstract void cancelHandler();

	public abstract void onCreate(PIKSDownloadItemData downloadItemData);

	/**
	 * Gets the manifest request.
	 * 
	 * @return the manifest request
	 */
	public ManifestRequest getManifestRequest() {
		return manifestRequest;
	}

	/**
	 * Sets the manifest request.
	 * 
	 * @param manifestRequest
	 *            the new manifest request
	 */
	public void setManifestRequest(ManifestRequest manifestRequest) {
		this.manifestRequest = manifestRequest;
	}

	/**
	 * Gets the download item data.
	 * 
	 * @return the download item data
	 */
	public PIKSDownloadItemData getDownloadItemData() {
		return downloadItemData;
	}

	/**
	 * Sets the download item data.
	 * 
	 * @param downloadItemData
	 *            the new download item data
	 */
	public void setDownloadItemData(PIKSDownloadItemData downloadItemData) {
		this.downloadItemData = downloadItemData;
	}

	/**
	 * Gets the manifest item.
	 * 
	 * @return the manifest item
	 */
	public ManifestItem getManifestItem() {
		// Needs the download item data to be set first.
		return getDownloadItemData().getManifestItem();
	}

	/**
	 * Gets the download progress.
	 * 
	 * @return the download progress
	 */
	public abstract DownloadProgress getDownloadProgress();

	/**
	 * Do in background.
	 * 
	 * @param args
	 *            the args
	 * @return the download item result
	 */
	@Override
	protected abstract DownloadItemResult doInBackground(String... args);

	/**
	 * On progress update.
	 * 
	 * @param progress
	 *            the progress
	 */
	@Override
	protected abstract void onProgressUpdate(DownloadItemResult... progress);
}
