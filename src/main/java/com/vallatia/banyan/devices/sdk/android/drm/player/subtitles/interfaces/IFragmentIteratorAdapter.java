/*
 * Cursor over fragments: next advances it, and isValid checks the position.
 */
package com.vallatia.banyan.devices.sdk.android.drm.player.subtitles.interfaces;

public interface IFragmentIteratorAdapter
{
	public Object get();

    public boolean next();

    public boolean isValid();
}
