/*
 * Reads the music stream volume once and returns it as a truncated percentage of the maximum,
 * using the same formula as AudioContentObserver. It returns 0 when the maximum is 0.
 */
package com.vallatia.whitebeam.cordova.utils;

import android.content.Context;
import android.media.AudioManager;

public class AudioUtil {
    public static int getVolume(Context context) {
        AudioManager audioManager = (AudioManager)  context.getSystemService(Context.AUDIO_SERVICE);
        int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        return maxVolume > 0 ? currentVolume * 100 / maxVolume : 0;
    }
}
