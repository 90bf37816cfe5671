/*
 * Callback interface that receives a bitrate, as a long, through onChange.
 */
package com.vallatia.banyan.devices.sdk.android.drm.player;

public interface OnBitrateChangeListener {
    public abstract void onChange(long bitrate);
}
