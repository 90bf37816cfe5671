package com.vallatia.whitebeam.cordova;

/**
 * One subtitle choice of the page's options, read by Gson: the name shown and the location of
 * its subtitles file.
 */
public class SubtitleChoiceItem {
    private String display_name;
    private String location;

    public String getDisplay_name() {
        return display_name;
    }

    public String getLocation() {
        return location;
    }
}
