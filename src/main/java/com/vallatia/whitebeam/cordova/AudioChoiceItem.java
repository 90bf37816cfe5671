package com.vallatia.whitebeam.cordova;

/**
 * One audio language of the page's audio_choices, shaped like SusbitleChoiceItem.
 */
public class AudioChoiceItem {
	private String display_name;
	private String location;
}
