/*
 * Watches the kernel HDMI switch state file and posts an HDMI OutputEvent whenever the connected
 * state flips. The singleton locates the file, reads the starting state and starts a FileObserver.
 * Each MODIFY event rereads the file and compares it with oldState, and on a change it hands the
 * event to the activity's UI thread for posting. close stops watching and getInstance starts it
 * again.
 */
package com.vallatia.banyan.devices.sdk.android.dm.outputblocker.hdmi;

import android.app.Activity;
import android.os.FileObserver;
import android.util.Log;

import com.vallatia.banyan.devices.sdk.android.dm.notification.EventHandler;
import com.vallatia.banyan.devices.sdk.android.dm.outputblocker.event.OutputEvent;

import java.io.File;
import java.util.Scanner;

public final class HdmiManager {

	private static final HdmiManager INSTANCE = new HdmiManager();
	private EventHandler eventHandler;

	private static File switchFile;
	private static Activity mActivity;
	private FileObserver observer;
	private boolean oldState;

	private HdmiManager() {

		Log.d("", "onOutputEvent eventHandler initialized");
		eventHandler = EventHandler.getInstance();
		findSwitchFile();
		// On first class load getInstance has not yet stored an activity, so this initial report
		// posts nothing.
		oldState = isHdmiConnected();
		onHdmiConnectionChanged(oldState);
		startObserver();

	}

	private void startObserver() {

		Log.d("", "onOutputEvent startObserver");

		observer = new FileObserver(switchFile.getPath()) {
			@Override
			public void onEvent(final int event, final String path) {
				Log.d("", "startObserver onEvent " + event);
				if (event == FileObserver.MODIFY) {
					final boolean currentState = isHdmiConnected();

					if (oldState != currentState) {
						Log.d("", "onOutputEvent currentState:" + currentState);
						oldState = currentState;
						onHdmiConnectionChanged(currentState);
					}

				}
			}
		};
		observer.startWatching();

	}

	private void findSwitchFile() {
		// Falls back to the second path when the first is absent, and the observer is built on
		// whichever path is chosen even if neither exists.
		switchFile = new File("/sys/devices/virtual/switch/hdmi/state");
		if (!switchFile.exists()) {
			switchFile = new File("/sys/class/switch/hdmi/state");
		}
	}

	public static HdmiManager getInstance(final Activity activity) {

		mActivity = activity;
		// Watches again after a close, e.g. when DMOutputListener starts once more; a running
		// observer is left as it is.
		INSTANCE.observer.startWatching();

		return INSTANCE;
	}

	private void onHdmiConnectionChanged(final boolean currentState) {

		if (mActivity != null) {
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					final OutputEvent output = new OutputEvent();
					output.setType("HDMI");
					output.setConnected(currentState);
					eventHandler.post(output);

				}
			});
		}
	}

	public boolean isHdmiConnected() {

		int connected = 0;
		// Any read or parse failure counts as disconnected; a file holding 1 gives true and one
		// holding 0 gives false.
		try {
			final Scanner switchFileScanner = new Scanner(switchFile);
			connected = switchFileScanner.nextInt();
			switchFileScanner.close();
		} catch (final Exception e) {
			connected = 0;
		}
		return connected > 0;
	}

	public void close() {
		if (observer != null) {
			observer.stopWatching();
		}
	}
}
