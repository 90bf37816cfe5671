/*
 * Timing of one fragment, given as both milliseconds and microseconds.
 */
package com.vallatia.banyan.devices.sdk.android.drm.player.subtitles.interfaces;

public interface IFragmentInfoAdapter
{
  public int getDurationInMs();

  public int getStartTimeInMs();

  public long getDurationInUs();

  public long getStartTimeInUs();
}
