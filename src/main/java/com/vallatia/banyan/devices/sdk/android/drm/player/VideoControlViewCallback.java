package com.vallatia.banyan.devices.sdk.android.drm.player;

/**
 * Tells the player when the control view comes on screen and when it goes away.
 */
public interface VideoControlViewCallback {

    void onControlViewAdded();

    void onControlViewRemoved();
}
