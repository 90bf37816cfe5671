/*
 * Declares how casting is attached to a DRM media player and its rendering surface, how it is
 * stopped and queried, and how the player is replaced. The second initializeCast also takes an
 * image and an ImageView for the media route menu item.
 */
package com.vallatia.banyan.devices.sdk.android.drm.delegate;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.SurfaceHolder;
import android.widget.ImageView;

import com.vallatia.banyan.devices.sdk.android.drm.player.PIKSMediaPlayerI;

/**
 * Interface of the delegate responsible for managing cast involving drm playback.
 */
public interface CastDelegate {

    void initializeCast(PIKSMediaPlayerI mediaPlayerDRM, final SurfaceHolder mHolder, Context context);

    void initializeCast(final PIKSMediaPlayerI mediaPlayerDRM, final SurfaceHolder mHolder, final Drawable image, final ImageView mediaRouteMenuItem, Context context);

    void stopCasting();

    boolean isCasting();

    void setMediaPlayer(PIKSMediaPlayerI mediaPlayerDRM);
}
