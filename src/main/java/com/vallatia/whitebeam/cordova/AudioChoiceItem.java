package com.vallatia.whitebeam.cordova;

/**
 * One audio choice of the page's options, read by Gson: the name shown and the location of the
 * asset to switch to.
 */
public class AudioChoiceItem {
	private String display_name;
	private String location;

	public String getDisplay_name() {
		return display_name;
	}

	public String getLocation() {
		return location;
	}
}
