/*
 * Reports whether a cast output is active by combining a process scan with connection events.
 * getInstance stores the activity and rescans, so it must get a non-null activity before
 * isDLNAConnected is used. The singleton registers itself with EventHandler when the class loads,
 * and from then on onDlnaConnection updates the shared flag from DLNA events.
 */
package com.vallatia.banyan.devices.sdk.android.dm.outputblocker.dlna;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;

import com.vallatia.banyan.devices.sdk.android.dm.notification.EventHandler;
import com.vallatia.banyan.devices.sdk.android.dm.outputblocker.event.OutputEvent;
import com.squareup.otto.Subscribe;

import java.util.List;
import java.util.Timer;

public final class DlnaManager {

	private static final DlnaManager INSTANCE = new DlnaManager();
	private static Activity mActivity;
	private static boolean connected;
	private static Timer timer;
	private EventHandler eventHandler = EventHandler.getInstance();

	public DlnaManager() {

		eventHandler.register(this);
	}

	public boolean isDLNAConnected() {

		// Rescans on every call, so a state set earlier by onDlnaConnection is replaced by what
		// the process list shows.
		connected = checkConnection();
		return connected;
	}

	@Subscribe
	public void onDlnaConnection(final OutputEvent event) {
		// Events of other types, such as HDMI, are ignored.
		if (event.getType().equals("DLNA")) {

			connected = event.isConnected();

		}
	}

	public void close() {

		if (timer != null) {
			timer.cancel();
		}
	}

	public static DlnaManager getInstance(final Activity activity) {

		mActivity = activity;

		connected = checkConnection();
		return INSTANCE;
	}

	// Treats a running Chromecast app process as an active DLNA connection
	private static boolean checkConnection() {

		ActivityManager manager = (ActivityManager) mActivity.getSystemService(Activity.ACTIVITY_SERVICE);
		List<RunningAppProcessInfo> procInfos = manager.getRunningAppProcesses();
		for (RunningAppProcessInfo runningAppProcessInfo : procInfos) {
			if (runningAppProcessInfo.processName.equals("com.google.android.apps.chromecast.app")) {
				return true;
			}
		}
		return false;

	}
}
