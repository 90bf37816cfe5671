/*
 * A background service that reads the Date header from a given URL and records it with SystemTime,
 * retrying through a repeating alarm until a fetch succeeds. Each REFRESH_SYSTEM_TIME start
 * schedules the alarm, clears the stored times and launches RequestTimeTask, and the alarm
 * re-delivers the same action and URL about every REPEATING_TIME milliseconds. The
 * checkingRemoteTime flag is set before the task starts and cleared in onPostExecute, so starts
 * that arrive while a request is pending do nothing. A successful result stores the new times and
 * cancels the alarm.
 */
package com.vallatia.banyan.devices.sdk.android.dm.timechecker;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.SystemClock;
import android.util.Log;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

public class TimeCheckerService extends Service {

	private static final String TAG = TimeCheckerService.class.getName();

	/**
	 * The extra key for the URL and the intent action this service responds to; TimeChecker and
	 * the alarm intent both use them.
	 */
	public static final String URL_STRING = "URL_STRING";
	public static final String REFRESH_SYSTEM_TIME = "REFRESH_SYSTEM_TIME";
	private AlarmManager alarmMgr;
	private PendingIntent alarmIntent;
	private boolean checkingRemoteTime = false;
	/**
	 * Repeat interval in milliseconds; the alarm is inexact, so the system may batch or delay
	 * deliveries.
	 */
	private static final int REPEATING_TIME = 10000;

	@Override
	public void onCreate() {
		super.onCreate();

		Log.d(TAG, "AlarmService.onCreate");
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		Log.d(TAG, "AlarmService.onStartCommand");

		String action = "";
		if (intent != null) {
			action = intent.getAction();
			Log.d("", "AlarmService. action:" + intent.getAction());
		}
		// A null intent, as on a sticky restart, leaves the action empty, so nothing is done.
		if (action.equals(REFRESH_SYSTEM_TIME)) {
			if (checkingRemoteTime == false) {
				String urlString = intent.getStringExtra(URL_STRING);
				Log.d(TAG, "AlarmService. urlString: " + urlString);
	
				// Scheduled before the request so that a failed fetch is retried by the next alarm
				// delivery.
				startAlarm(urlString);
	
				SystemTime systemTime = new SystemTime();
				long elapsedTimeOld = systemTime.getElapsedTime(this);
	
				if (elapsedTimeOld != SystemClock.elapsedRealtime()) {
					// Clearing both values makes validateTime report UNKNOWN until the new time
					// arrives.
					systemTime.setElapsedTime(TimeCheckerService.this, -1);
					systemTime.setServerTime(TimeCheckerService.this, -1);
					
					try {
						URL url = new URL(urlString);
						checkingRemoteTime = true;
						executeBackgroundRequestTime(url);
					} catch (MalformedURLException e) {
						// An unparsable URL can never succeed, so the retry alarm is dropped.
						cancelAlarm();
						e.printStackTrace();
					}
				}
			}
		}

		return Service.START_STICKY;
	}

	@TargetApi(11)
	private void executeBackgroundRequestTime(URL url) {
		// On API 11 and later the task runs on the shared thread pool rather than the default
		// serial executor, so it does not wait behind other AsyncTasks.
		if (Build.VERSION.SDK_INT >= 11) {
			new RequestTimeTask().executeOnExecutor(
					AsyncTask.THREAD_POOL_EXECUTOR, url);
		} else {
			new RequestTimeTask().execute(url);
		}
	}

	// Setup a recurring alarm every REPEATING_TIME milliseconds
	private void startAlarm(String urlString) {

		alarmMgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(this, TimeCheckerService.class);
		intent.setAction(REFRESH_SYSTEM_TIME);
		Bundle bundle = new Bundle();
		bundle.putString(TimeCheckerService.URL_STRING, urlString);
		intent.putExtras(bundle);
		alarmIntent = PendingIntent.getService(this, 0, intent, 0);

		// A trigger time of 0 is already in the past, so the first delivery comes at once, and
		// RTC_WAKEUP wakes the device for each delivery.
		alarmMgr.setInexactRepeating(AlarmManager.RTC_WAKEUP, 0, REPEATING_TIME, alarmIntent);

	} // startAlarm

	private void cancelAlarm() {

		Log.d(TAG, "AlarmService.cancelAlarm");

		AlarmManager alarmMgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(this, TimeCheckerService.class);
		intent.setAction(REFRESH_SYSTEM_TIME);
		// PendingIntent matching ignores extras, so this intent without the URL still matches the
		// one scheduled in startAlarm and cancels it.
		PendingIntent alarmIntent = PendingIntent.getService(this, 0, intent,
				0);
		alarmMgr.cancel(alarmIntent);

	} // cancelAlarm

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	// //////////////////////////////////////////////////////////////////
	// ASYNC TASK for request remote time
	// ////////////////////////////////////////////////////////////////////////
	private class RequestTimeTask extends AsyncTask<URL, Integer, Long> {

		private static final int TIMEOUT = 10000;

		public RequestTimeTask() {

		}

		protected Long doInBackground(URL... urls) {

			Log.d(TAG, "AlarmService. Requesting remote system time");

			long result = 0;
			URL url = urls[0];
			HttpURLConnection urlConnection = null;
			try {
				if (url.getProtocol().startsWith("https")) {
					urlConnection = (HttpsURLConnection) url.openConnection();
				} else {
					urlConnection = (HttpURLConnection) url.openConnection();
				}
				urlConnection = (HttpURLConnection) url.openConnection();
				urlConnection.setReadTimeout(TIMEOUT);
				urlConnection.setRequestMethod("GET");

				urlConnection.connect();
				// getDate reads the Date response header and gives 0 when the header is absent; 0
				// is also what remains after an IOException, and onPostExecute treats it as
				// failure.
				result = urlConnection.getDate();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (urlConnection != null) {
					urlConnection.disconnect();
				}
			}

			return result;
		}

		protected void onPostExecute(Long result) {

			Log.d(TAG, "AlarmService.onPostExecute. Remote system time:" + result);
			// This runs on the main thread, the same thread on which onStartCommand reads the
			// flag.
			checkingRemoteTime = false;

			if (result > 0) {
				SystemTime systemTime = new SystemTime();
				// The elapsed realtime taken at receipt is paired with the server time so that
				// TimeChecker can project it forward; on failure the alarm is left running for a
				// retry.
				systemTime.setElapsedTime(TimeCheckerService.this, SystemClock.elapsedRealtime());
				systemTime.setServerTime(TimeCheckerService.this, result);
				cancelAlarm();
			}

		}
	}

}
