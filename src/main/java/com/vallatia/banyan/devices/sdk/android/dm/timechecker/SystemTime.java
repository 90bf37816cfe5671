/*
 * Persists, in a private preferences file, the last time fetched from a server together with the
 * SystemClock elapsed-realtime reading taken when it was stored, so that callers can later project
 * the current real time. Both values read as -1 when nothing was stored, and writers store -1 to
 * mark them cleared.
 */
package com.vallatia.banyan.devices.sdk.android.dm.timechecker;

import android.content.Context;
import android.content.SharedPreferences;

public class SystemTime {

	private static final String PIKS_TIME_PREFERENCES = "PIKS_TIME_PREFERENCES";
	private static final String PIKS_SYSTEM_TIME_FIELD = "PIKS_SYSTEM_TIME_FIELD";
	private static final String PIKS_ELAPSED_TIME_FIELD = "PIKS_ELAPSED_TIME_FIELD";

	/**
	 * commit writes synchronously and its boolean outcome is ignored; the elapsed-time setter
	 * behaves the same way.
	 */
	public void setServerTime(Context context, long miliseconds) {
		SharedPreferences prefsStatus = context.getSharedPreferences(PIKS_TIME_PREFERENCES, Context.MODE_PRIVATE);
		prefsStatus.edit().putLong(PIKS_SYSTEM_TIME_FIELD, miliseconds).commit();
	}
	
	public void setElapsedTime(Context context, long miliseconds) {
		SharedPreferences prefsStatus = context.getSharedPreferences(PIKS_TIME_PREFERENCES, Context.MODE_PRIVATE);
        prefsStatus.edit().putLong(PIKS_ELAPSED_TIME_FIELD, miliseconds).commit();
	}

	public long getServerTime(Context context) {
		SharedPreferences prefsStatus = context.getSharedPreferences(PIKS_TIME_PREFERENCES, Context.MODE_PRIVATE);
		return prefsStatus.getLong(PIKS_SYSTEM_TIME_FIELD, -1);
	}

	public long getElapsedTime(Context context) {
		SharedPreferences prefsStatus = context.getSharedPreferences(PIKS_TIME_PREFERENCES, Context.MODE_PRIVATE);
        return prefsStatus.getLong(PIKS_ELAPSED_TIME_FIELD, -1);
	}

}
