/*
 * ExoPlayer MediaDrmCallback that also exposes custom data and license bytes.
 */
package com.vallatia.android.devices.drm.exoplayer.drm;

import com.google.android.exoplayer.drm.MediaDrmCallback;

public interface PIKSMediaDrmCallBack extends MediaDrmCallback {

    String getCustomData();

    byte[] getLicenseCopy();

}
