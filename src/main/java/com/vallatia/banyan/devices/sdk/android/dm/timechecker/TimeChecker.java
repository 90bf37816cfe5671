/*
 * Judges whether the device clock is plausible by comparing it against a projection of the last
 * server time stored by SystemTime, and asks TimeCheckerService to fetch a fresh server time.
 * validateTime only reads the stored values. refreshTime triggers the service, which clears those
 * values while a request is pending, so validateTime returns UNKNOWN until a fetch succeeds.
 */
package com.vallatia.banyan.devices.sdk.android.dm.timechecker;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;

import java.util.Calendar;

public class TimeChecker {

	private static final String TAG = TimeChecker.class.getName();

	public static enum Result {
		GOOD, BAD, UNKNOWN
	};
	
	/**
	 * Allowed drift in milliseconds, ten minutes in each direction.
	 */
	private static final long TOLERANCE = 600000;

	public TimeChecker() {

	}

	public Result validateTime(Context context) {

		Log.d(TAG, "TimeChecker.validateTime");

		SystemTime systemTime = new SystemTime();
		long serverTime = systemTime.getServerTime(context);
		long elapsedTime = systemTime.getElapsedTime(context);
		long elapsedTimeNow = SystemClock.elapsedRealtime();
		Result result = Result.UNKNOWN;

		// Check if there's a valid time stored already 
		boolean validServerTimeStored = serverTime != -1 && elapsedTime != -1;
		if (validServerTimeStored) {
			// Projects the server time forward by the elapsed realtime that has passed since it
			// was stored: a server time of 1,000,000 stored at elapsed 5,000, with elapsed now at
			// 65,000, gives 1,060,000.
			long realTime = serverTime + elapsedTimeNow - elapsedTime;
			long deviceTime = System.currentTimeMillis();
			Calendar calendarRealTime = Calendar.getInstance();
			calendarRealTime.setTimeInMillis(realTime);
			Calendar calendarDeviceTime = Calendar.getInstance();
			calendarDeviceTime.setTimeInMillis(deviceTime);
			
			Log.d(TAG, "TimeChecker. real time:" + calendarRealTime.getTime());
			Log.d(TAG, "TimeChecker. device time:" + calendarDeviceTime.getTime());

			// Both bounds are exclusive: with realTime at 1,060,000 a device time of 1,600,000 is
			// GOOD, but 1,660,000 is BAD.
			boolean deviceTimeIsCorrect = deviceTime < realTime + TOLERANCE && deviceTime > realTime - TOLERANCE;
			result = (deviceTimeIsCorrect) ? Result.GOOD : Result.BAD;
		}

		return result;
	}

	/**
	 * Passes the URL to the service as an extra on an intent whose action the service checks
	 * before it does anything.
	 */
	public void refreshTime(Context context, String urlString) {
		Intent intent = new Intent(context, TimeCheckerService.class);
		Bundle bundle = new Bundle();
		bundle.putString(TimeCheckerService.URL_STRING, urlString);
		intent.putExtras(bundle);
		intent.setAction(TimeCheckerService.REFRESH_SYSTEM_TIME);
		context.startService(intent);
	}

}
