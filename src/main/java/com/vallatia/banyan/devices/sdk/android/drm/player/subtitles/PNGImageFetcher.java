package com.vallatia.banyan.devices.sdk.android.drm.player.subtitles;

import android.graphics.drawable.Drawable;

/*
 * Callback so that the fetching of this image can be done 
 * on a thread and then this method will just be called 
 * from the Handler's handleMessage.
 */
public interface PNGImageFetcher {
	/**
	 * Runs on the Handler's thread; fetchedDrawable is null when the download or decode failed.
	 */
	void onImageFetched(Drawable fetchedDrawable);
}
