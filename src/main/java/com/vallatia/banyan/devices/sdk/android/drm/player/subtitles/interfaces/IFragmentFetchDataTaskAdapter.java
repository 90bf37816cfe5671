/*
 * Handle to an asynchronous fetch of one media fragment's bytes. Listeners are added or removed
 * here and receive the task itself when it completes. fragmentData may throw when reading fails.
 */
package com.vallatia.banyan.devices.sdk.android.drm.player.subtitles.interfaces;

public interface IFragmentFetchDataTaskAdapter
{
	public Object get();

    public byte[] fragmentData() throws Exception;

    public IFragmentInfoAdapter fragmentInfo();

    public void addFragmentFetchDataListener(IFragmentFetchDataListenerAdapter listener);

    public void removeFragmentFetchDataListener(IFragmentFetchDataListenerAdapter listener);

    public void cancel(boolean mayInterruptIfRunning);
}
