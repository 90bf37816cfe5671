// Stand-in for the ExoPlayer v1 library (com.google.android.exoplayer.drm, not served): performs
// the provisioning and key requests of a DRM session.
package com.google.android.exoplayer.drm;

import android.annotation.TargetApi;
import android.media.MediaDrm;

import java.util.UUID;

@TargetApi(18)
public interface MediaDrmCallback {

    byte[] executeProvisionRequest(UUID uuid, MediaDrm.ProvisionRequest request) throws Exception;

    byte[] executeKeyRequest(UUID uuid, MediaDrm.KeyRequest request) throws Exception;
}
