/*
 * Describes a media presentation: its streams by index, its duration and whether it is live.
 */
package com.vallatia.banyan.devices.sdk.android.drm.player.subtitles.interfaces;

public interface IMediaDescriptionAdapter 
{
	public Object get();

	public IMediaStreamAdapter getStreamAt(int index);

  public int getStreamCount();

  public long getDuration();

  public boolean isLive();
}
