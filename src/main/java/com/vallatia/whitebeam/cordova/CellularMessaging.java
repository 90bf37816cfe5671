package com.vallatia.whitebeam.cordova;

/**
 * The page's texts for the cellular warning (the options' cellular_messaging): the message and
 * the labels of its two buttons. MediaPlayer copies them into the player's ConnectivityMessage.
 */
public class CellularMessaging {

    private String message;
    private String ok;
    private String cancel;

    public String getMessage() {
        return message;
    }

    public String getOk() {
        return ok;
    }

    public String getCancel() {
        return cancel;
    }
}
