/*
 * Implements the cast delegate on top of one lazily created ChromeCastManager that always runs in
 * DRM mode. Both initializeCast overloads find the route button in the activity layout by resource
 * name and skip all setup if it is missing, then create the manager once and hand it the player
 * and surface. Stopping and player swaps are forwarded only once a manager exists, while isCasting
 * reads the manager's static flag.
 */
package com.vallatia.whitebeam.cordova.chromecast;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.app.MediaRouteButton;
import android.util.Log;
import android.view.SurfaceHolder;
import android.widget.ImageView;

import java.io.Serializable;

public class MyCastDelegate implements CastDelegateI, Serializable{

	private static final long serialVersionUID = 1L;
	
	private static final String TAG = "MyCastDelegate";
	
	private MediaRouteButton mMediaRouteButton;
	/**
	 * Created by the first initializeCast that finds the button and reused by later calls.
	 */
	private ChromeCastManager castManager;

	@Override
	public void initializeCast(CastMediaPlayerI mediaPlayer, SurfaceHolder holder, Context context) {
		
		Log.d(TAG, "initializeCast begin");

		// context must be an Activity; the id is looked up by name in the context's package.
		mMediaRouteButton = (MediaRouteButton) ((Activity) context).findViewById(context.getResources().getIdentifier("media_route_button", "id", context.getPackageName()));
    	
		if(this.mMediaRouteButton!=null)
		{
    		Log.d(TAG, "initializeCast");

    		if(this.castManager==null)
    			castManager = new ChromeCastManager(context, mMediaRouteButton, true);
    		
    		castManager.setMediaPlayer(mediaPlayer, holder);	    		
		
		}
		else
		{
			Log.d(TAG, "mediarouter not found");
		}

		
	}

	@Override
	public boolean isCasting() {

		// Reads the static flag, so the answer is right even before this delegate has a manager.
		return ChromeCastManager.isCasting();

	}

	@Override
	public void stopCasting() {
		
		if(this.castManager!=null)
			this.castManager.stopCasting();
		
	}

	@Override
	public void setMediaPlayer(final CastMediaPlayerI mp) {
		Log.d(TAG, "Presentation setMediaPlayer "+castManager);

		if(this.castManager!=null) {

			Log.d(TAG, "Presentation setMediaPlayer "+mp );

			// Reuses the surface holder given at initialization and sets up DRM routing again.
			this.castManager.setMediaPlayer(mp);
		}
		
	}

    
    @Override
    public void initializeCast(CastMediaPlayerI mp, SurfaceHolder holder,
                               Drawable packshot, ImageView packshotImageView, Context context) {

        Log.d(TAG, "initializeCast begin");

        mMediaRouteButton = (MediaRouteButton) ((Activity) context).findViewById(context.getResources().getIdentifier("media_route_button", "id", context.getPackageName()));

        if(this.mMediaRouteButton!=null)
        {
            Log.d(TAG, "initializeCast");

            if(this.castManager==null)
                castManager = new ChromeCastManager(context, mMediaRouteButton, true);

            // The packshot is stored before the player is handed over, so a running session gets
            // it with the handoff.
            castManager.setPackshot(packshot);
            castManager.setPackshotImageView(packshotImageView);
            castManager.setMediaPlayer(mp, holder);

        }
        else
        {
            Log.d(TAG, "mediarouter not found");
        }
    }


}
