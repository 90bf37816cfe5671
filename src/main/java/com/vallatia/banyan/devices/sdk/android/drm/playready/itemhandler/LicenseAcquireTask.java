/*
 * Acquires a license for one download item away from the UI thread. doInBackground validates the
 * item, reads the licence URL, key id and challenge custom data from its options, and starts
 * PlayReadyHelper.getLicense. It then blocks on a latch until a callback fires. A received license
 * is broadcast as an event, while an error is copied into the result. onPostExecute then reports
 * success or failure to the item's acquire-license callback.
 */
package com.vallatia.banyan.devices.sdk.android.drm.playready.itemhandler;

import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import com.vallatia.banyan.devices.sdk.android.dm.DownloadItemResult;
import com.vallatia.banyan.devices.sdk.android.dm.exception.PIKSException;
import com.vallatia.banyan.devices.sdk.android.dm.itemhandler.PIKSDownloadItemData;
import com.vallatia.banyan.devices.sdk.android.dm.notification.PIKSLicenceAcquisitionEvent;

import java.util.HashMap;
import java.util.concurrent.CountDownLatch;

public class LicenseAcquireTask extends AsyncTask<PIKSDownloadItemData, Void, DownloadItemResult> {

	private PIKSDownloadItemData downloadItemData;
	
	private final static String TAG = LicenseAcquireTask.class.getName();
	
	@Override
	protected DownloadItemResult doInBackground(PIKSDownloadItemData... params) {
		// Only the first parameter is used; it is kept in a field because publishLicenseCopy and
		// onPostExecute read it later.
		this.downloadItemData = params[0];
		var result = new DownloadItemResult();
		try {
			PlayReadyItemValidator.validateItem(downloadItemData.getManifestRequest(), downloadItemData.getManifestItem());
		} catch (PIKSException error) {
			result.setErrorDesc(error.getMessage());
			result.setErrorCode(error.getErrorCode());
			// A validation failure returns at once, before any license request is made.
			return result;
		}
		
		var licenceURL = getCustomDataString(downloadItemData.getManifestItem().getOptions(), "licenceURL");
		var keyID = getCustomDataString(downloadItemData.getManifestItem().getOptions(), "kid");
		var challengeCustomData = getCustomDataString(downloadItemData.getManifestItem().getOptions(), "challengeCustomData");
		
		// With a count of one, whichever callback runs first releases the await below.
		CountDownLatch signal = new CountDownLatch(1);
		
		PlayReadyHelper playReadyHelper = new PlayReadyHelper();
		playReadyHelper.getLicense(downloadItemData.getContext(), downloadItemData.getDownloadHttpDelegate(), licenceURL, keyID, challengeCustomData, new LicenseAdquisitionCallback(){

			@Override
			public void onSucess(byte[] licenseCopy) {
				if (licenseCopy != null) {
					Log.d("", "Getting license onSucess. License length:" + licenseCopy.length);
				} else {
					Log.d("", "Getting license onSucess. License null");
				}
				
				// The license bytes leave only through this broadcast; result keeps no error, so
				// onPostExecute reports success with null.
				publishLicenseCopy(licenseCopy, null);
				signal.countDown();
			}

			@Override
			public void onError(PIKSException error) {
				Log.d("", "Getting license onError");
				
				// Written from the callback's thread; the latch's await makes these writes visible
				// before result is returned below.
				result.setErrorDesc(error.getMessage());
				result.setErrorCode(error.getErrorCode());
				
				signal.countDown();
			}
		});
		
		try {
			// If interrupted, the stack trace is printed and result is returned as it stands, with
			// no error unless a callback has already set one.
			signal.await();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

				
		return result;
	}

	@Override
	protected void onPostExecute(DownloadItemResult result) {
		
		
		// A null error description counts as success, whatever the error code holds.
		if(result.getErrorDesc() == null) {
			
			downloadItemData.getAcquireLicenseItemCallback().onSucess(null);
			
		}
		else {
			var error = new PIKSException(result.getErrorDesc(), result.getErrorCode(), null, null);
			downloadItemData.getAcquireLicenseItemCallback().onError(error);
		}
	}
	
	
	
	//PRIVATE METHODS----------------------------------------------------------------
	
	private void publishLicenseCopy(byte[] licenseCopy, PIKSException error){
		// A non-null error marks the event ERROR and leaves the license unset; the only call here
		// passes null, so these events are OK.
		var event = new PIKSLicenceAcquisitionEvent();
		event.setItemManifest(downloadItemData.getManifestItem());
		
		if (error != null) {
			event.setResult(PIKSLicenceAcquisitionEvent.Result.ERROR);
			event.setErrorCode(error.getErrorCode());
			event.setDesc(error.getMessage());
		} else {
			event.setResult(PIKSLicenceAcquisitionEvent.Result.OK);
			event.setLicenseCopy(licenseCopy);
		}
		
		// Receivers registered for this action read the event from the LICENSE_COPY extra.
		var intentResult = new Intent("com.vallatia.banyan.devices.sdk.android.dm.LICENSE_COPY");
		intentResult.putExtra("LICENSE_COPY", event);
		downloadItemData.getContext().sendBroadcast(intentResult);
	}
	
	/**
	 * Get a string from the options of the manifest item
	 * @param dataMap the item options
	 * @param field the option key
	 * @return the value, or null if missing or not a String
	 */
	private String getCustomDataString(HashMap<String, Object> dataMap, String field) {
		String result = null;
		try {
			// A missing key gives null; a value of another type throws ClassCastException, which
			// is logged and also leaves null.
			result = (String) dataMap.get(field);
		} catch (ClassCastException e) {
			Log.e(TAG, "The field " + field + " is not a String");
		}
		return result;
	}
}
