package com.vallatia.banyan.devices.sdk.android.drm.player.subtitles;

/**
 * One image subtitle: its image (relative to the subtitles file), the time it is shown, from
 * start up to end in seconds, and its place and size in the 720x576 reference frame.
 */
public class Subtitle {

	public String source;
	public double start;
	public double end;
	public int x;
	public int y;
	public int width;
	public int height;

	@Override
	public String toString() {
		return "Subtitle [source=" + source + ", start=" + start + ", end=" + end + ", x=" + x
				+ ", y=" + y + ", width=" + width + ", height=" + height + "]";
	}
}
