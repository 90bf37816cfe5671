/*
 * One representation of a stream, with its language, codec code and owning stream.
 */
package com.vallatia.banyan.devices.sdk.android.drm.player.subtitles.interfaces;

public interface IMediaRepresentationAdapter
{
 	public Object get();

    public String getLanguage();

    public String getFourCC();

    public IMediaStreamAdapter getParentStream();
}
