/*
 * Speed actions whose label text show() places in the overlay.
 */
package com.vallatia.banyan.devices.sdk.android.drm.player;

public enum VideoControlViewActions {
    FAST_FORWARD, REWIND
}
