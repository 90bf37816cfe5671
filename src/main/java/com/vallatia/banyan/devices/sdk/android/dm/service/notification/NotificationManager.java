/*
 * Puts the owning Service into the foreground with a notification built from a
 * DownloadManagerNotification, and takes it out again once no download tasks remain. A
 * configuration passed to setNotificationConfiguration is used as given. If none was set,
 * startForeground builds a default one the first time and keeps it in the config field for later
 * calls. The notification opens the configured activity class, or DummyActivity when that class is
 * null.
 */
package com.vallatia.banyan.devices.sdk.android.dm.service.notification;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.vallatia.banyan.devices.sdk.android.dm.activity.DummyActivity;
import com.vallatia.banyan.devices.sdk.android.dm.service.util.ParallelTaskHandler;

/**
 * Utility class for handling the DownloadService in a foreground state. 
 */
public class NotificationManager {
	/**
	 * Each startForeground call uses this same id, so a repeated call replaces the one
	 * notification instead of adding a second.
	 */
	public static final int NOTIFICATION_ID = 100;
	public static final int REQUEST_CODE = 50;	
	
	private static final String TAG = NotificationManager.class.getName();

	private Service service;
	private DownloadManagerNotification config;
	
	public NotificationManager(Service service){
		this.service = service;		
	}
	
	/**
	 * Starts the download service in a foreground state
	 */
	public void startForeground(){
		DownloadManagerNotification config = getNotificationConfiguration();
		NotificationCompat.Builder builder = new NotificationCompat.Builder(service);
		builder.setSmallIcon(config.getIconId());
		builder.setContentTitle(config.getTitle());		
		builder.setTicker(config.getTicker());
		builder.setContentText(config.getContentText());
		Class<?> intentClass = config.getIntentClass();
		// A configuration set from outside may leave the intent class null. DummyActivity then
		// becomes the target so the PendingIntent still has an activity.
		if(intentClass == null){
			intentClass = DummyActivity.class;
		}
		Intent notificationIntent = new Intent(service, intentClass);		
		PendingIntent pi = PendingIntent.getActivity(service, REQUEST_CODE, notificationIntent, 0);			
		builder.setContentIntent(pi);
		Notification notification = builder.build();
		service.startForeground(NOTIFICATION_ID, notification);
	}
	
	/**
	 * Stops the foreground service state when no tasks are running
	 * @param parallelTaskHandler the running tasks
	 */
	public void stopForeground(ParallelTaskHandler parallelTaskHandler){
		// A null handler counts as no running tasks. Passing true removes the notification
		// together with the foreground state.
		if(parallelTaskHandler == null || parallelTaskHandler.size() == 0){
			service.stopForeground(true);
		}	
	}

	/**
	 * Sets the notification configuration
	 * @param config the config values to update
	 */
	public void setNotificationConfiguration(DownloadManagerNotification config){
		this.config = config;
	}
	
	private DownloadManagerNotification getNotificationConfiguration() {
		DownloadManagerNotification config = this.config;
		// Falls back to placeholder texts and the app's ic_launcher drawable. getIdentifier yields
		// 0 when that drawable does not exist.
		if (this.config == null){
			Log.d(TAG, "config == null");
			config = new DownloadManagerNotification();
			config.setContentText("content text");			
			int iconId = service.getResources().getIdentifier("ic_launcher", "drawable", service.getPackageName());
			config.setIconId(iconId);
			config.setIntentClass(DummyActivity.class);
			config.setTicker("ticker");
			config.setTitle("content title");
		} 
		// Storing the result means the default is built once and reused until
		// setNotificationConfiguration replaces it.
		this.config = config;
		return this.config;
	}
	

}
