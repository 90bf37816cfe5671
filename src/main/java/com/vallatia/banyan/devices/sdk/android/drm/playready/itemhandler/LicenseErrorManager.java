/*
 * Checks a license response for an error code embedded in its XML and, when one is found, posts a
 * player ERROR event carrying that code on the UI thread. checkLicense returns false in that case
 * and true otherwise. The event handler is fetched on the first check and reused on later ones.
 */
package com.vallatia.banyan.devices.sdk.android.drm.playready.itemhandler;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.vallatia.banyan.devices.sdk.android.drm.playready.util.XMLParser;
import com.vallatia.mediaplayer.android.core.notification.EventHandler;
import com.vallatia.mediaplayer.android.core.notification.PlayerEvent;

public class LicenseErrorManager{
	
	private final static String TAG = LicenseErrorManager.class.getName();
	
	private EventHandler eventHandler;

	/**
	 * Precondition: a non-null context must be an Activity, because it is cast for runOnUiThread;
	 * with a null context no event is posted, though the result is still false.
	 */
	public boolean checkLicense(Context context, byte[] licenseCopy){
		boolean validLicense = true;
		
		initializeEventHandler(context);		
		
		String customDataError = XMLParser.getErrorCodeFromXML(licenseCopy);
		
		if (customDataError != null) {
			postError(context, eventHandler, customDataError);
			validLicense = false;
		}

		return validLicense;
	}

	
	private void initializeEventHandler(Context context){
		if(eventHandler == null){
			eventHandler = EventHandler.getInstance();
			if(context != null){
				((Activity) context).runOnUiThread(new Runnable() {
				
					@Override
					public void run() {
						eventHandler.register(this);
						
					}
				});
			}
			
		}
		
	}
	
	private void postError(Context context, EventHandler eventHandler, String customData){
		Log.d(TAG, "post error " + customData);
		// -1 stays as the error code when the text is not a whole number, for example "E12".
		int customDataInt = -1;
		try{
			customDataInt = Integer.parseInt(customData);
		}catch(NumberFormatException e){
			Log.e(TAG, "NumberFormatException. customData is not a number");
		}
			
		var playerEvent = new PlayerEvent();
		playerEvent.setResult(PlayerEvent.Result.ERROR);
		playerEvent.setErrorCode(customDataInt);
		playerEvent.setErrorDesc("Error getting license");
		
		// When called off the UI thread, the post runs later, possibly after checkLicense has
		// already returned.
		if(context != null){
			((Activity) context).runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					Log.d(TAG, "post error on ui thread");
					eventHandler.post(playerEvent);
					
				}
			});
		}
	}
	

}
