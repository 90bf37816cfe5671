package com.vallatia.whitebeam.cordova;

/**
 * One subtitle of the page's subtitle_choices: its name for the spinner and the location of its
 * subtitle XML. Passed to the player as Gson JSON.
 */
public class SusbitleChoiceItem {
    private String display_name;
    private String location;
}
