/*
 * Watches for content changes and turns each one into a music-stream volume percentage. It posts
 * that value to the given handler only when it differs from the last value posted. The same
 * handler runs the onChange callbacks, passed up to ContentObserver, and receives the messages.
 */
package com.vallatia.whitebeam.cordova.utils;

import android.content.Context;
import android.database.ContentObserver;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

public class AudioContentObserver extends ContentObserver {
    private AudioManager audioManager;
    private int maxVolume;

    private Handler handler;
    // Holds last known volume (in percentage)
    private int lastVolumeSent = -1;

    public AudioContentObserver(Context applicationContext, Handler handler) {
        super(handler);
        audioManager = (AudioManager) applicationContext
                .getSystemService(
                        Context.AUDIO_SERVICE);
        maxVolume = audioManager
                .getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        this.handler = handler;
    }

    @Override
    public boolean deliverSelfNotifications() {
        return false;
    }

    @Override
    public void onChange(boolean selfChange) {
        Log.d("AudioContentObserver", "onChange selfChange " + selfChange);
        int currentVolume = audioManager
                .getStreamVolume(AudioManager.STREAM_MUSIC);
        // Integer division truncates: a current volume of 7 out of 15 gives 700 / 15 = 46. A max
        // of 0 gives 0 rather than dividing by zero.
        int volumePercentage = maxVolume > 0 ? currentVolume * 100 / maxVolume : 0;

        // lastVolumeSent starts at -1 and a percentage is never negative, so the first change is
        // always sent. Repeated notifications at the same level are dropped.
        if (volumePercentage != lastVolumeSent) {

            // we know the volume for sure changed. Update the lastVolumeSent and send event to listener
            lastVolumeSent = volumePercentage;
            // The message has what 1 and the percentage, boxed as an Integer, in obj.
            Message message = handler.obtainMessage(1,
                    volumePercentage);
            handler.sendMessage(message);
        }
    }
}
