// Stand-in for the Cast Companion Library (com.google.android.libraries.cast.companionlibrary,
// not served): a consumer of VideoCastManager's events, each a no-op to override.
package com.google.android.libraries.cast.companionlibrary.cast.callbacks;

import com.google.android.gms.cast.ApplicationMetadata;
import com.google.android.gms.cast.CastDevice;

public abstract class VideoCastConsumerImpl {

    public void onApplicationConnected(ApplicationMetadata appMetadata, String sessionId,
            boolean wasLaunched) {
    }

    public void onDeviceSelected(CastDevice device) {
    }

    public void onCastAvailabilityChanged(boolean castPresent) {
    }
}
