package com.vallatia.banyan.devices.sdk.android.dm.util;

import java.util.Locale;

/**
 * String helpers: the file name in a URL, and a time in milliseconds as a clock text.
 */
public final class StringUtil {

	private StringUtil() {
	}

	/**
	 * Last path segment of the URL, without query or fragment: "http://h/a/clip.mp4?x=1" gives
	 * "clip.mp4".
	 */
	public static String getUrlName(String url) {
		String path = url;
		int end = path.length();
		int query = path.indexOf('?');
		if (query >= 0) {
			end = query;
		}
		int fragment = path.indexOf('#');
		if (fragment >= 0 && fragment < end) {
			end = fragment;
		}
		path = path.substring(0, end);
		return path.substring(path.lastIndexOf('/') + 1);
	}

	/**
	 * "m:ss" below an hour, "h:mm:ss" from one hour on: 65000 gives "1:05", 3725000 gives "1:02:05".
	 */
	public static String formatTime(long millis) {
		long totalSeconds = millis / 1000;
		long seconds = totalSeconds % 60;
		long minutes = (totalSeconds / 60) % 60;
		long hours = totalSeconds / 3600;
		if (hours > 0) {
			return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
		}
		return String.format(Locale.US, "%d:%02d", minutes, seconds);
	}
}
