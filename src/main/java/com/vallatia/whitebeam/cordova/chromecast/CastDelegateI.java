/*
 * Declares the calls a player screen makes to cast: setting up with a player, its surface and
 * optionally a packshot image and view, checking or stopping casting, and swapping the player.
 */
package com.vallatia.whitebeam.cordova.chromecast;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.SurfaceHolder;
import android.widget.ImageView;

public interface CastDelegateI {


		public void initializeCast(CastMediaPlayerI mediaPlayer, SurfaceHolder holder, Context context);
		public void initializeCast(CastMediaPlayerI mediaPlayer, SurfaceHolder holder, Drawable packshot, ImageView packshotImageView, Context context);
		public boolean isCasting();
		public void stopCasting();
		public void setMediaPlayer(CastMediaPlayerI mp);


}
