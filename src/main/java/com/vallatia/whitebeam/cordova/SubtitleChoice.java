/*
 * Holds the texts of a subtitle choice dialog and its list of choices, each a SubtitleChoiceItem
 * with a shown name and a subtitles file location; no getter or setter does more than return or
 * store its field, so each getter gives null until its setter is called.
 */
package com.vallatia.whitebeam.cordova;

import java.util.ArrayList;

public class SubtitleChoice {
    private String title;
    private String empty_message;
    private String cancel_message;
    private String ok_message;
    /**
     * Null until setChoices; getChoices returns this same list object, so changes made through it
     * change the holder's list.
     */
    private ArrayList<SubtitleChoiceItem> choices;


    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getEmpty_message() {
        return empty_message;
    }

    public void setEmpty_message(String empty_message) {
        this.empty_message = empty_message;
    }

    public String getCancel_message() {
        return cancel_message;
    }

    public void setCancel_message(String cancel_message) {
        this.cancel_message = cancel_message;
    }

    public String getOk_message() {
        return ok_message;
    }

    public void setOk_message(String ok_message) {
        this.ok_message = ok_message;
    }

    public ArrayList<SubtitleChoiceItem> getChoices() {
        return choices;
    }

    public void setChoices(ArrayList<SubtitleChoiceItem> choices) {
        this.choices = choices;
    }
}
