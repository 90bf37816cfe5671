/*
 * A media stream of one Type, holding indexed representations and a name. It has a
 * current-selection flag and a separate requested-selection flag that callers set and read back.
 */
package com.vallatia.banyan.devices.sdk.android.drm.player.subtitles.interfaces;

public interface IMediaStreamAdapter
{
	public static enum Type
	{
		AUDIO,
		VIDEO,
		TEXT,
		EVENT,
		METADATA,
		UNKNOWN
	}
	
  public Type getStreamType();

  public IMediaRepresentationAdapter getMediaRepresentationAt(int index);

    public int getMediaRepresentationCount();

    public String getName();

    public Boolean isCurrentlySelected();

    public void setShouldBeSelected(Boolean select);

    public Boolean shouldBeSelected();
    
    public Object get();
}
