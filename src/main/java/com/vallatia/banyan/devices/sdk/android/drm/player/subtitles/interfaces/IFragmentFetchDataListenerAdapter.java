/*
 * Callback interface notified when a fragment data fetch task completes.
 */
package com.vallatia.banyan.devices.sdk.android.drm.player.subtitles.interfaces;

public interface IFragmentFetchDataListenerAdapter
{
	public void onFragmentFetchDataComplete(IFragmentFetchDataTaskAdapter task);
}
