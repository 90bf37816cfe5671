/*
 * Tracks HDMI cable state by reading an integer from a sysfs switch file and watching that file
 * for changes. The single instance, built when the class loads, picks the file, reads the first
 * state, posts it and starts a FileObserver. On each MODIFY event it reads the file again and
 * posts an "HDMI" OutputEvent on the UI thread, but only when the value differs from the last one
 * seen. Posting is skipped while no Activity is stored, which is the case during construction,
 * since getInstance sets mActivity only after the class is initialized.
 */
package com.vallatia.whitebeam.cordova.outputblocker.hdmi;

import android.app.Activity;
import android.os.FileObserver;
import android.util.Log;

import com.vallatia.mediaplayer.android.core.notification.EventHandler;
import com.vallatia.whitebeam.cordova.outputblocker.event.OutputEvent;

import java.io.File;
import java.util.Scanner;

public final class HdmiManager {

  private static Activity mActivity;
  private FileObserver observer;
  /**
   * Last reported state; comparing fresh reads against it means repeated MODIFY events with the
   * same value post nothing.
   */
  private boolean oldState;
  private EventHandler eventHandler;
  private static File switchFile;

  private static final HdmiManager INSTANCE = new HdmiManager();

  private HdmiManager() {
    Log.d("", "onOutputEvent eventHandler initialized");
    eventHandler = EventHandler.getInstance();
    findSwitchFile();
    oldState = isHdmiConnected();
    onHdmiConnectionChanged(oldState);
    startObserver();
  }

  private void startObserver() {
    Log.d("", "onOutputEvent startObserver");
    observer = new FileObserver(switchFile.getPath()) {
      @Override
      public void onEvent(int event, String path) {
        Log.d("", "startObserver onEvent "+event);
        // Other event kinds, such as access or attribute changes, leave the state untouched.
        if (event == FileObserver.MODIFY) {
          final boolean currentState = isHdmiConnected();
          if (oldState != currentState) {
            Log.d("", "onOutputEvent currentState:"+currentState);
            oldState = currentState;
            onHdmiConnectionChanged(currentState);
          }
        }
      }
    };
    observer.startWatching(); //START OBSERVING
  }

  // Locates the sysfs switch file that reports the HDMI state
  private void findSwitchFile() {
    switchFile = new File("/sys/devices/virtual/switch/hdmi/state");
    // The first path is preferred; the second is used without checking it exists, and if it is
    // also absent every read fails and isHdmiConnected reports false.
    if (!switchFile.exists()) {
      switchFile = new File("/sys/class/switch/hdmi/state");
    }
  }

  public static HdmiManager getInstance(Activity activity) {
    mActivity = activity;
    // Watches again after a close, e.g. when DMOutputListener starts once more; a running
    // observer is left as it is.
    INSTANCE.observer.startWatching();
    return INSTANCE;
  }

  private void onHdmiConnectionChanged(final boolean currentState) {
    if (mActivity != null) {
      // currentState is captured as final so the Runnable posts the value read now, not a later
      // one.
      mActivity.runOnUiThread(new Runnable() {
        @Override
        public void run() {
          OutputEvent output = new OutputEvent();
          output.setType("HDMI");
          output.setConnected(currentState);
          eventHandler.post(output);
        }
      });
    }
  }

  /**
   * A file holding 1 gives true and 0 gives false; a missing file or a non-integer first token is
   * caught and also gives false.
   */
  public boolean isHdmiConnected() {
    boolean result = false;
    try {
      Scanner switchFileScanner = new Scanner(switchFile);
      int switchValue = switchFileScanner.nextInt();
      switchFileScanner.close();

      result = switchValue > 0;
    } catch (Exception e) {}
    return result;
  }

  public void close() {
    if (observer != null) observer.stopWatching();
  }

}
