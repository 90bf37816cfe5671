package com.vallatia.android.devices.drm.exoplayer;

import android.util.Log;

import com.google.android.exoplayer.MediaFormat;
import com.vallatia.android.devices.drm.exoplayer.renderer.MediaPlayerExo;

/**
 * Logs the format the player plays and the errors that end its playback.
 */
public class EventLogger implements MediaPlayerExo.InfoListener, MediaPlayerExo.InternalErrorListener {

    private static final String TAG = "EventLogger";

    @Override
    public void onVideoFormatEnabled(MediaFormat format) {
        Log.d(TAG, "videoFormat [" + format + "]");
    }

    @Override
    public void onPlayerError(Exception e) {
        Log.e(TAG, "playerFailed", e);
    }
}
