/*
 * Callback that receives the PrepareResult once an asynchronous prepare completes.
 */
package com.vallatia.banyan.devices.sdk.android.drm.player;

public interface OnPrepareResultI {
    void onPrepareCompleted(PrepareResult result);
}
